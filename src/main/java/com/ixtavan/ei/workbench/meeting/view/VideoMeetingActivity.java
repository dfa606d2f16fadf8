/*
 * Shows the user's video meetings in three tabs (in progress, not started, ended) and loads them
 * page by page from the view model, filtered by the current keyword and date range. A
 * pull-to-refresh, a tab switch, a search, a date pick or an OK result from a child screen each
 * lead to refreshList. refreshList reloads page 1 and builds a new adapter for the current tab,
 * while load-more appends the next page to the same list that adapter holds. mMeetingType decides
 * the request state, the adapter class and which swipe actions (edit, delete) each row gets. Ended
 * meetings can open a playback screen through the adapter callback.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixtavan.ei.common.data.vo.MeetingPlaybackInfoModel;
import com.ixtavan.ei.common.http.HttpNoDataResponse;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.common.utils.ZenbeRixPlayBackUtils;
import com.ixtavan.ei.workbench.meeting.view.CalendarDialogFragment;
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener;
import com.ixtavan.ei.library.widget.recyclerview.OnItemMenuClickListener;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenu;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuBridge;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuCreator;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuItem;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.adapter.GoMeetingAdapter;
import com.ixtavan.ei.workbench.meeting.adapter.MeetingAdapter;
import com.ixtavan.ei.workbench.meeting.adapter.NotStartedMeetingAdapter;
import com.ixtavan.ei.workbench.meeting.adapter.OverMeetingAdapter;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.DeleteMeetingRequest;
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingListRequest;
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingPlaybackRequest;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageListModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageListModelResponse;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingPageRequestModel;
import com.ixtavan.ei.common.data.vo.MeetingPlaybackModelResponse;
import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.Calendar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议列表页
 */
public class VideoMeetingActivity extends BaseMvvmActivity<VideoMeetingViewModel> implements View.OnClickListener,
        AdapterListener {

    private static final String TAG = "VideoMeetingActivity";
    /*
     * 普通会议
     * */
    public static final int REQUEST_CODE_COMMON_MEETING = 1;
    /*
     * 页面状态
     * */
    public static final int NOT_START_MEETING = 0;
    /**
     * The tab states are 0, 1 and 2. They are sent as the meeting state in list requests and also
     * pick the adapter class.
     */
    public static final int GOING_MEETING = NOT_START_MEETING + 1;
    public static final int OVER_MEETING = GOING_MEETING + 1;
    /**
     * Milliseconds in one day, 86,400,000, used to derive the end of a single-day date filter.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    public static int MEETING_COMMON_TYPE = NOT_START_MEETING;
    /**
     * Rows of the current tab. After a refresh this is the same list object passed to the adapter,
     * so rows appended by load-more or removed by delete show up after notifyDataSetChanged.
     * Positions from the swipe menu index into this list.
     */
    private List<MeetingMessageModel> mMeetingList = new ArrayList<>();
    private EditText searchEt;
    private ImageView backIv;
    private ImageView calendarIv;
    private ImageView addMeetingIv;
    private CalendarDialogFragment calendarDialogFragment;
    private CreateMeetingFragment createMeetingFragment;
    /**
     * Date range last chosen in the calendar dialog, handed back to the dialog so it reopens with
     * that selection. onReset puts back new, empty instances, and onSelected treats a start year
     * of 0 or less as no range.
     */
    private Calendar searchBeginTime = new Calendar();
    private Calendar searchEndTime = new Calendar();
    /**
     * Epoch-millisecond bounds sent with every list request; both are 0 when no date range is set.
     */
    private long searchBeginTimeTs;
    private long searchEndTimeTs;

    private TabLayout mMeetingTab;
    private SmartRefreshLayout mMeetingRefreshLayout;
    private SwipeRecyclerView mMeetingListRV;
    private LinearLayout noDataLl;
    /**
     * Page size and 1-based page number. refreshList resets the page to 1, and load-more raises it
     * before each request.
     */
    private int refreshSize = 20;
    private int refreshNumber = 1;
    private MeetingPageRequestModel requestModel;
    /**
     * Starts as 1, which equals GOING_MEETING and matches the first tab.
     */
    private int mMeetingType = 1;
    private PromptDialog mLoadingDialog;
    private MeetingAdapter mMeetingAdapter;

    private void initView() {
        backIv = findViewById(R.id.activity_video_meeting_back_iv);
        calendarIv = findViewById(R.id.activity_video_meeting_calendar_iv);
        addMeetingIv = findViewById(R.id.activity_video_meeting_add_iv);
        searchEt = findViewById(R.id.activity_video_meeting_search_et);
        noDataLl = findViewById(R.id.ll_empty_no_data);
        mMeetingTab = findViewById(R.id.meeting_tab_layout);
        mMeetingRefreshLayout = findViewById(R.id.meeting_smartRefreshLayout);
        mMeetingRefreshLayout.setEnableRefresh(true);
        mMeetingListRV = findViewById(R.id.rv_meeting_list);
        // One loading dialog is shared by refreshes and deletes, and their result handlers dismiss
        // it.
        mLoadingDialog = DialogUtils.INSTANCE.createPromptDialog(this, "加载中...", true,
                com.ixtavan.ei.library.R.drawable.library_toast_loading);

        // Both dialogs are created once and reused; onClick checks isAdded before showing them
        // again.
        calendarDialogFragment = new CalendarDialogFragment();

        createMeetingFragment = new CreateMeetingFragment();
    }

    private void initListener() {
        calendarIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        addMeetingIv.setOnClickListener(this);
        noDataLl.setOnClickListener(this);

        searchEt.setOnEditorActionListener(editorActionListener);

        calendarDialogFragment.setOnSelectedListener(calendarOnSelectedListener);
        createMeetingFragment.setCreateClickableListener(createCreateMeetingListener);
        // Tab order differs from the state constants: tab 0 is in progress (1), tab 1 is not
        // started (0) and tab 2 is ended (2).
        mMeetingTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Blog.d(TAG, "onTabSelected:" + tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        mMeetingType = GOING_MEETING;
                        break;
                    case 1:
                        mMeetingType = NOT_START_MEETING;
                        break;
                    case 2:
                        mMeetingType = OVER_MEETING;
                        break;
                }
                // Clearing the old adapter keeps rows of the previous tab off screen while the new
                // tab loads. The adapter stays null until the first refresh that returns data.
                if (mMeetingAdapter != null) {
                    mMeetingAdapter.clear();
                }
                // Passing true goes through autoRefresh, so the list loads through the refresh
                // listener below.
                refreshWithHeader(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Every refresh ends up in refreshList, whether the user pulled or autoRefresh started it.
        mMeetingRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Blog.d(TAG, "mMeetingRefreshLayout onRefresh");
                refreshList();
            }
        });
        mMeetingRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Blog.d(TAG, "mMeetingRefreshLayout onLoadMore");
                loadMoreGoingMeetingList();
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_meeting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // The refresh result handlers dismiss this dialog. autoRefresh fires onRefresh, which
        // loads page 1 of the default in-progress tab.
        mLoadingDialog.show();
        mMeetingRefreshLayout.autoRefresh();
    }

    /**
     * Loads page 1 for the current tab, keyword and date range. The result replaces the list and
     * the adapter instead of appending.
     */
    private void refreshList() {
        refreshNumber = 1;
        requestModel = new MeetingPageRequestModel();
        requestModel.setPageSize(refreshSize);
        requestModel.setPageNum(refreshNumber);
        // The request runs on the io scheduler and the result comes back on the main thread, where
        // views are updated. The Disposable is kept in the inherited mDisposable container.
        Disposable disposable = mViewModel.getMeetingList(new GetMeetingListRequest(
                getState(),
                requestModel,
                "Bearer " + AuthManager.getInstance().getAccessToken(),
                getSearchKeyWord(),
                searchBeginTimeTs,
                searchEndTimeTs
        )).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingMessageListModelResponse>() {
                    @Override
                    public void accept(MeetingMessageListModelResponse response) throws Exception {
                        refreshMeetingListSuccess(response.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        refreshMeetingListFailed(throwable.getMessage());
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Wraps mMeetingType in a one-element array for the request, and an unknown type falls back to
     * the not-started state. For example, with the in-progress tab selected it returns {1}.
     */
    private int[] getState() {
        int[] state = {NOT_START_MEETING};
        switch (mMeetingType) {
            case NOT_START_MEETING:
                state = new int[]{NOT_START_MEETING};
                break;
            case GOING_MEETING:
                state = new int[]{GOING_MEETING};
                break;
            case OVER_MEETING:
                state = new int[]{OVER_MEETING};
                break;
        }
        return state;
    }

    private void stopLoadMore() {

    }

    /**
     * Handles page 1. It stops the refresh animation and hides the loading dialog after 500 ms
     * unless the activity is finishing. It then either shows the empty view or builds a new
     * adapter of the class that matches the tab.
     */
    public void refreshMeetingListSuccess(MeetingMessageListModel model) {
        Blog.d(TAG, "refreshMeetingListSuccess");
        mMeetingRefreshLayout.finishRefresh();
        mMeetingRefreshLayout.postDelayed(() -> {
            if (!isFinishing()) {
                mLoadingDialog.dismiss();
            }
        }, 500);
        if (model.getList() == null || model.getList().isEmpty()) {
            showEmpty();
        } else {
            noDataLl.setVisibility(View.GONE);
            mMeetingListRV.setVisibility(View.VISIBLE);
            // The old adapter is detached first, then the swipe menu creator and listeners are
            // set, and the new adapter is attached last.
            mMeetingListRV.setAdapter(null);
            mMeetingListRV.setSwipeMenuCreator(swipeMenuCreator);
            mMeetingListRV.setOnItemMenuClickListener(onItemMenuClickListener);
            mMeetingListRV.setOnItemClickListener(onItemClickListener);
            // The returned list becomes mMeetingList itself, so the adapter and later load-more
            // calls share one list.
            mMeetingList = model.getList();
            switch (mMeetingType) {
                case NOT_START_MEETING:
                    mMeetingAdapter = new NotStartedMeetingAdapter(this, mMeetingList, mViewModel,this);
                    break;
                case OVER_MEETING:
                    mMeetingAdapter = new OverMeetingAdapter(this, mMeetingList, mViewModel,this);
                    break;
                case GOING_MEETING:
                    mMeetingAdapter = new GoMeetingAdapter(this, mMeetingList, mViewModel,this);
                    break;
            }
            mMeetingListRV.setLayoutManager(new LinearLayoutManager(this));
            mMeetingListRV.setAdapter(mMeetingAdapter);
        }
    }

    /**
     * 页面无数据时显示空提示
     */
    private void showEmpty() {
        Blog.d(TAG, "showEmpty");
        noDataLl.setVisibility(View.VISIBLE);
        mMeetingListRV.setVisibility(View.GONE);
    }

    /**
     * A failed first page ends the refresh the same way a success does and shows the empty view.
     * Tapping the empty view starts another refresh.
     */
    public void refreshMeetingListFailed(String error) {
        Blog.e(TAG, error);
        mMeetingRefreshLayout.finishRefresh();
        mMeetingRefreshLayout.postDelayed(() -> {
            if (!isFinishing()) {
                mLoadingDialog.dismiss();
            }
        }, 500);
        showEmpty(); //数据加载失败，也显示暂无会议数据
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getVideoMeetingModelFactory();
    }

    /**
     * Requests the page after the last one loaded, using the same filters as the refresh. The page
     * number is raised first and taken back on a failure or an empty page. For example, after page
     * 1 an empty answer for page 2 leaves refreshNumber at 1, so the next load-more asks for page
     * 2 again.
     */
    @SuppressLint("CheckResult")
    private void loadMoreGoingMeetingList() {
        requestModel = new MeetingPageRequestModel();
        requestModel.setPageSize(refreshSize);
        requestModel.setPageNum(++refreshNumber);
        Disposable disposable = mViewModel.getMeetingList(new GetMeetingListRequest(
                getState(),
                requestModel,
                "Bearer " + AuthManager.getInstance().getAccessToken(),
                getSearchKeyWord(),
                searchBeginTimeTs,
                searchEndTimeTs
        ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingMessageListModelResponse>() {
                    @Override
                    public void accept(MeetingMessageListModelResponse response) {
                        loadMoreMeetingListSuccess(response.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        loadMoreMeetingListFailed();
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * 加载更多成功回调
     *
     * @param model
     */
    public void loadMoreMeetingListSuccess(MeetingMessageListModel model) {
        // A null or empty page counts as a failure so the page counter goes back. Otherwise the
        // rows are appended to the shared list and redrawn.
        if (model == null || model.getList() == null || model.getList().isEmpty()) {
            loadMoreMeetingListFailed();
        } else {
            mMeetingRefreshLayout.finishLoadMore();
            mMeetingList.addAll(model.getList());
            mMeetingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes the increment made in loadMoreGoingMeetingList and stops the load-more animation.
     */
    public void loadMoreMeetingListFailed() {
        refreshNumber--;
        mMeetingRefreshLayout.finishLoadMore();

    }

    /**
     * Builds each row's right-side menu, with edit first and delete second. Delete needs
     * originator == 1 and the not-started tab, and edit needs originator == 1 on any tab but
     * ended, so delete only appears alongside edit. This makes the clicked index 0 for edit and 1
     * for delete.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            if (checkEdit(position)) {
                SwipeMenuItem editItem = new SwipeMenuItem(VideoMeetingActivity.this)
                        .setBackgroundColor(Color.parseColor("#9D9D9E"))
                        .setImage(R.drawable.workbench_ic_meeting_editor)
                        .setIconSize(16, 22)
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_60))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(editItem); // 添加一个按钮到右侧菜单。
            }

            if (checkDelete(position)) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(VideoMeetingActivity.this)
                        .setBackgroundColor(Color.parseColor("#FB3B31"))
                        .setImage(R.drawable.workbench_ic_meeting_delete)
                        .setIconSize(16, 22)
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_60))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧菜单。
            }
        }
    };

    /**
     * Edit is offered on the not-started and in-progress tabs, and only for meetings whose
     * isOriginator() returns 1.
     */
    private boolean checkEdit(int position) {
        if (mMeetingType == OVER_MEETING) {
            return false;
        }
        if (mMeetingList.get(position).isOriginator() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Delete is offered only on the not-started tab, and again only when isOriginator() returns 1.
     */
    private boolean checkDelete(int position) {
        if (mMeetingType == OVER_MEETING || mMeetingType == GOING_MEETING) {
            return false;
        }
        if (mMeetingList.get(position).isOriginator() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Acts on the index of the tapped menu item, which the creator above fixes as 0 for edit and 1
     * for delete. Edit opens CommonMeetingActivity for a result with the meeting's id and speaker
     * names, and an OK result refreshes the list.
     */
    OnItemMenuClickListener onItemMenuClickListener = new OnItemMenuClickListener() {
        @SuppressLint("CheckResult")
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, View view) {
            menuBridge.closeMenu();
            if (menuBridge.getPosition() == 0) {
                CommonMeetingActivity.startActivityForResult(VideoMeetingActivity.this, mMeetingList.get(position).getId(),
                        mMeetingList.get(position).getSpeakerDisplayName(), mMeetingList.get(position).getSpeakerName(),
                        REQUEST_CODE_COMMON_MEETING);
            } else if (menuBridge.getPosition() == 1) {
                // Delete calls the server with the meeting id. A non-zero response code shows the
                // server message as a failure. Code 0 removes the row at the position captured
                // when the menu was tapped.
                Disposable disposable = mViewModel.deleteMeeting(new DeleteMeetingRequest(mMeetingList.get(position).getId(),
                        "Bearer " + AuthManager.getInstance().getAccessToken()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<HttpNoDataResponse>() {
                            @Override
                            public void accept(HttpNoDataResponse httpNoDataResponse) {
                                mLoadingDialog.show();
                                if (httpNoDataResponse.getCode() != 0) {
                                    deleteMeetingFailed(httpNoDataResponse.getMsg());
                                } else {
                                    deleteMeetingSuccess(position);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                deleteMeetingFailed(throwable.getMessage());
                            }
                        });
                mDisposable.add(disposable);
            }
        }
    };

    /**
     * Removes the row from the shared list, and the adapter shows the change after
     * notifyDataSetChanged.
     */
    public void deleteMeetingSuccess(int position) {
        mLoadingDialog.dismiss();
        ToastUtils.showSuccessImageToast(this, "删除成功");
        mMeetingList.remove(position);
        mMeetingAdapter.notifyDataSetChanged();
    }

    public void deleteMeetingFailed(String msg) {
        ToastUtils.showToast(msg);
        mLoadingDialog.dismiss();
    }


    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_video_meeting_calendar_iv) {
            Blog.d(TAG, "onClick: calendarDialog");
            if (calendarDialogFragment.isAdded()) {
                return;
            }
            // Passing the stored range lets the dialog show the previous selection.
            calendarDialogFragment.setSelectCalendarRange(searchBeginTime, searchEndTime);
            calendarDialogFragment.showNow(getSupportFragmentManager(), "calendar");
        } else if (id == R.id.activity_video_meeting_back_iv) {
            onBackPressed();
        } else if (id == R.id.activity_video_meeting_add_iv) {
            if (createMeetingFragment.isAdded()) {
                return;
            }
            createMeetingFragment.showNow(getSupportFragmentManager(), "add");
        } else if (id == R.id.ll_empty_no_data) {
            // Tapping the empty view hides it and pulls to refresh with the current filters.
            noDataLl.setVisibility(View.GONE);
            mMeetingListRV.setVisibility(View.VISIBLE);
            mMeetingRefreshLayout.autoRefresh();
        }
    }

    /**
     * Trimmed search text sent as the keyword in every list request; an empty or all-space box
     * sends an empty string.
     */
    public String getSearchKeyWord() {
        return searchEt.getText().toString().trim();
    }

    /**
     * Searches only on an Enter key-down event. An editor action that arrives without a KeyEvent
     * returns false and is left to default handling, and the Enter key-up is not handled either.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (event != null) {
                if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
                    handled = true;
                    refreshWithHeader(false);
                }
                return handled;
            } else {
                return false;
            }
        }
    };

    /**
     * Turns the picked dates into epoch-millisecond bounds and reloads. A start year of 0 or less
     * clears the filter. Otherwise the start is 00:00:00 of the first day, and the end is 23:59:59
     * of the last day, or of the same day when only one day is picked.
     */
    CalendarDialogFragment.OnSelectedListener calendarOnSelectedListener = new CalendarDialogFragment.OnSelectedListener() {
        @Override
        public void onSelected(Calendar start, Calendar end) {
            searchBeginTime = start;
            searchEndTime = end;
            if (searchBeginTime.getYear() <= 0) {
                searchBeginTimeTs = 0;
                searchEndTimeTs = 0;
            } else {
                //起始时间00：00：00
                java.util.Calendar startSystem = java.util.Calendar.getInstance();
                startSystem.set(java.util.Calendar.YEAR, searchBeginTime.getYear());
                // The picker's month is 1-based while java.util.Calendar counts months from 0, so
                // March (3) is set as 2.
                startSystem.set(java.util.Calendar.MONTH, searchBeginTime.getMonth() - 1);
                startSystem.set(java.util.Calendar.DAY_OF_MONTH, searchBeginTime.getDay());
                startSystem.set(java.util.Calendar.HOUR_OF_DAY, 0);
                startSystem.set(java.util.Calendar.MINUTE, 0);
                startSystem.set(java.util.Calendar.SECOND, 0);
                //组合开始时间时间戳
                searchBeginTimeTs = startSystem.getTimeInMillis();

                if (searchEndTime.getYear() <= 0) {
                    // For a single-day range the end is the start plus 86,400,000 ms minus 1,000
                    // ms, which from 00:00:00 lands on 23:59:59 of that day.
                    searchEndTimeTs = searchBeginTimeTs + ONE_DAY - 1000;
                } else {
                    //结束时间23：59：59
                    java.util.Calendar endSystem = java.util.Calendar.getInstance();
                    // The field-by-field sets below replace every field this call sets, including
                    // the month, which they shift to 0-based.
                    endSystem.set(searchEndTime.getYear(), searchEndTime.getMonth(), searchEndTime.getDay(), 23, 59, 59);
                    endSystem.set(java.util.Calendar.YEAR, searchEndTime.getYear());
                    endSystem.set(java.util.Calendar.MONTH, searchEndTime.getMonth() - 1);
                    endSystem.set(java.util.Calendar.DAY_OF_MONTH, searchEndTime.getDay());
                    endSystem.set(java.util.Calendar.HOUR_OF_DAY, 23);
                    endSystem.set(java.util.Calendar.MINUTE, 59);
                    endSystem.set(java.util.Calendar.SECOND, 59);
                    //组合结束时间时间戳
                    searchEndTimeTs = endSystem.getTimeInMillis();
                }
            }

            // Reloads directly, without the pull animation, starting again from page 1.
            refreshWithHeader(false);
        }

        @Override
        public void onReset() {
            searchBeginTime = new Calendar();
            searchEndTime = new Calendar();
            searchBeginTimeTs = 0;
            searchEndTimeTs = 0;
        }
    };

    /**
     * Shows the loading dialog and the list area, then reloads page 1. It uses the pull animation
     * when the argument is true and calls refreshList directly when it is false.
     */
    public void refreshWithHeader(boolean isAutoRefresh) {
        mLoadingDialog.show();
        noDataLl.setVisibility(View.GONE);
        mMeetingListRV.setVisibility(View.VISIBLE);
        if (isAutoRefresh) {
            mMeetingRefreshLayout.autoRefresh();
        } else {
            refreshList();
        }

    }

    /**
     * Adapter callback for an ended meeting. It fetches the meeting's playback info by id and then
     * opens playback. A null data field or an error shows the common data-error toast instead.
     */
    @SuppressLint("CheckResult")
    @Override
    public void startOverMeeting(String id) {
        Disposable disposable = mViewModel.getMeetingPlaybackInfo(new GetMeetingPlaybackRequest(id,
                "Bearer " + AuthManager.getInstance().getAccessToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingPlaybackModelResponse>() {
                    @Override
                    public void accept(MeetingPlaybackModelResponse response) {
                        MeetingPlaybackInfoModel data = response.getData();
                        if (data != null) {
                            startOverMeeting(data);
                        } else {
                            Blog.e(TAG, "getMeetingPlaybackInfo data=null");
                            ToastUtils.showToast(getString(R.string.common_error_data));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.showToast(getString(R.string.common_error_data));
                    }
                });
        mDisposable.add(disposable);
    }

    /*
     * 开始观看回放
     * */
    private void startOverMeeting(MeetingPlaybackInfoModel meetingInfoModel) {
        // The playback engine is set up with the fetched info before PlaybackActivity is started.
        ZenbeRixPlayBackUtils.initPlayBackEngine(meetingInfoModel);
        startActivity(new Intent(VideoMeetingActivity.this, PlaybackActivity.class));
    }

    /*
     *1.创建普通会议
     */
    CreateMeetingFragment.CreateClickableListener createCreateMeetingListener = new CreateMeetingFragment.CreateClickableListener() {
        @Override
        public void createImmediateMeeting() {

        }

        @Override
        public void createCommonMeeting() {
            // Started for a result, so an OK result triggers a reload in onActivityResult.
            CommonMeetingActivity.startActivityForResult(VideoMeetingActivity.this, VideoMeetingActivity.REQUEST_CODE_COMMON_MEETING);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads page 1 with the current filters, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            refreshWithHeader(false);
        }
    }
}
