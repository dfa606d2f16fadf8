/*
 * Lets the user pick members of a team or one-to-one session as a filter and hands the picks back
 * to the screen that opened it. The caller passes the session id, the session type and any earlier
 * picks. onCreate reads these, builds a FilterMemberListPanel that calls back into onAddMember and
 * onRemoveMember, replays the earlier picks into a horizontal avatar strip, and then loads the
 * members. Team members arrive asynchronously from the view model, while a one-to-one session is
 * built locally from the current account and the peer. Each add or remove updates the strip, the
 * selected count and the confirm label together. Tapping confirm returns the strip's items with
 * RESULT_OK, and tapping an avatar unselects the matching row in the panel.
 */
package com.netease.nim.uikit.business.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.InjectorUtils;
import com.ixtavan.ei.message.widget.ScrollSpeedLinearLayoutManger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.adapter.FilterMemberRemoveSelectAvatarAdapter;
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选会话成员Activity
 */
public class FilterSessionMemberActivity extends BaseMvvmActivity<SearchHistoryViewModel>
        implements FilterMemberListAdapter.RemoveMemberCallback,
        FilterMemberListAdapter.AddMemberCallback {

    // data
    public static final String RESULT_SELECTED_MEMBERS = "RESULT_SELECTED_MEMBERS";
    /**
     * Intent keys for the session; the earlier picks travel under the public
     * RESULT_SELECTED_MEMBERS key, which is also the key of the returned result.
     */
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    /**
     * For a team this is the id sent in the member request; for a one-to-one session it is the
     * peer account whose user info is looked up.
     */
    private String sessionId;
    /**
     * Compared against SessionTypeEnum values in requestData; any other value loads no members.
     */
    private int sessionType;

    /**
     * 当前选中的成员列表
     */
    private ArrayList<SessionMemberBean> selectedMembers;
    /**
     * 获取所有成员列表
     */
    private List<SessionMemberBean> allMembers;

    // view
    private TextView totalSelectCountTextView;
    /**
     * Shows the number picked, for example "3人", and is hidden when nothing is picked.
     */
    private TextView selectContentTextView;

    private RecyclerView contactSelectedRecyclerView;
    /**
     * Holds the current picks; its item count drives the labels and its items are what confirm
     * returns.
     */
    public FilterMemberRemoveSelectAvatarAdapter contactSelectedAdapter;
    private ScrollSpeedLinearLayoutManger linearLayoutManager;
    /**
     * 成员数量
     */
    private int sessionMemberCount;

    private FilterMemberListPanel filterMemberListPanel;

    /**
     * The selection list goes in as a Serializable extra and is later cast back to ArrayList, so
     * it must be an ArrayList. The result reaches the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResult(final Activity fra,
                                              final String sessionId,
                                              final int sessionType,
                                              final ArrayList<SessionMemberBean> selectedMembers,
                                              int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        intent.putExtra(RESULT_SELECTED_MEMBERS, selectedMembers);
        intent.setClass(fra, FilterSessionMemberActivity.class);
        fra.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_filter_contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: parseIntentData creates the panel and reads the picks that findViews
        // replays, findViews creates the adapter that setListener binds, and requestData writes
        // into views found earlier.
        parseIntentData();
        findViews();
        setListener();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getLeftView(Context context) {
        TextView view = new TextView(this);
        view.setText(getResources().getString(R.string.message_cancel));
        view.setTextSize(17.0f);
        view.setTextColor(getResources().getColor(R.color.color_6D6E7B));
        view.setAlpha(0.8f);
        // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED and
        // keeps its old selection; the panel's onBackPressed runs first.
        view.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            filterMemberListPanel.onBackPressed();
            finish();
        });
        return view;
    }

    @Override
    public View getMiddleView(Context context) {
        TitleBarHelper titleBarHelper = TitleBarHelper.INSTANCE;
        return titleBarHelper.createMiddleView(getResources().getString(R.string.message_select_members), context);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getSearchHistoryViewModelFactory();
    }

    private void parseIntentData() {
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // Defaults to 0 when the extra is absent.
        sessionType = getIntent().getIntExtra(EXTRA_SESSION_TYPE, 0);
        selectedMembers = (ArrayList<SessionMemberBean>) getIntent().getSerializableExtra(RESULT_SELECTED_MEMBERS);
        filterMemberListPanel = new FilterMemberListPanel(this, sessionId, sessionType, this,
                this);
        // Hands the earlier picks to the panel, separately from the avatar strip, which is filled
        // in findViews.
        filterMemberListPanel.setLastSelectedData(selectedMembers);
    }

    private void requestData() {
        // Team members come from the view model and are delivered on the main thread, because the
        // callback touches views.
        if (sessionType == SessionTypeEnum.Team.getValue()) {
            GetSessionMemberRequest requestBean = new GetSessionMemberRequest("", sessionId);
            Disposable disposable = mViewModel.getSessionMemberList(requestBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SessionMemberBean>>() {
                        @Override
                        public void accept(List<SessionMemberBean> memberList) {
                            // Stores the list, sets the total for the label, fills the panel and
                            // redraws the count label with the loaded total.
                            allMembers = memberList;
                            sessionMemberCount = memberList.size();
                            filterMemberListPanel.updateTeamMember(allMembers);
                            setMemberCountBottomView();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // On failure a toast is shown and allMembers and sessionMemberCount
                            // keep their old values, which are null and 0 on the first load.
                            e.printStackTrace();
                            Toast.makeText(FilterSessionMemberActivity.this, "获取成员列表失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            // Adding the subscription to mDisposable from the base class ties it to that shared
            // container.
            mDisposable.add(disposable);
        } else if (sessionType == SessionTypeEnum.P2P.getValue()) {
            allMembers = createSessionModel();
            sessionMemberCount = allMembers.size();
            filterMemberListPanel.updateTeamMember(allMembers);
            setMemberCountBottomView();
        }

    }

    /**
     * 单聊，组装数据
     */
    private List<SessionMemberBean> createSessionModel() {
        // The current account's info is cast to SessionListBean, and its fields are copied into a
        // member bean.
        SessionListBean userInfoMe = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        SessionMemberBean sessionMemberBeanMe = new SessionMemberBean(
                userInfoMe.getAvatar(),
                userInfoMe.getDisplayNumber(),
                userInfoMe.getImCode(),
                0,
                userInfoMe.getName(),
                userInfoMe.getHrStatus(),
                1,
                userInfoMe.getDomain(),
                userInfoMe.getDepartmentPathName());

        // The peer is looked up by sessionId, which for a one-to-one session is the peer account.
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        SessionMemberBean sessionMemberBean = new SessionMemberBean(
                userInfo.getAvatar(),
                userInfo.getDisplayNumber(),
                userInfo.getImCode(),
                0,
                userInfo.getName(),
                userInfo.getHrStatus(),
                1,
                userInfo.getDomain(),
                userInfo.getDepartmentPathName()
        );
        // The current user comes first and the peer second.
        List<SessionMemberBean> list = new ArrayList<>();
        list.add(sessionMemberBeanMe);
        list.add(sessionMemberBean);
        return list;
    }

    private void findViews() {
        totalSelectCountTextView = findViewById(R.id.totalSelectCountTextView);
        contactSelectedRecyclerView = findViewById(R.id.contact_select_area_grid);
        selectContentTextView = findViewById(R.id.selectContentTextView);
        View bottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);
        // Shown at first even with no picks; updateSubmitButton hides the recycler's parent later
        // when the count drops to 0.
        bottomRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomRelativeLayout, View.VISIBLE);
        linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        // Avatars run in one horizontal row, separated by the divider drawable added below.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        contactSelectedRecyclerView.setLayoutManager(linearLayoutManager);
        contactSelectedAdapter = new FilterMemberRemoveSelectAvatarAdapter(FilterSessionMemberActivity.this);
        contactSelectedRecyclerView.setAdapter(contactSelectedAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.HORIZONTAL);
        //设置分割线
        dividerItemDecoration
                .setDrawable(this.getDrawable(R.drawable.message_team_member_list_listview_divider));
        contactSelectedRecyclerView.addItemDecoration(dividerItemDecoration);

        // Each earlier pick goes through onAddMember as if the user had just added it, so the
        // strip, the labels and the confirm click handler are all set up.
        for (SessionMemberBean memberBean : selectedMembers) {
            onAddMember(memberBean);
        }
    }


    private void setListener() {
        // A tapped avatar is matched by imCode against panel rows tagged SELECTED. The first match
        // is reset to NORMAL, the list and any search results are refreshed, and the member is
        // removed from the strip. If no selected row matches, the strip is left unchanged.
        contactSelectedAdapter.setEventListener(new FilterMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(SessionMemberBean memberBean) {
                for (FilterMemberListAdapter.TeamMemberItem teamMemberItem :
                        filterMemberListPanel.dataSource) {
                    if (teamMemberItem.getTag() == FilterMemberListAdapter.TeamMemberItemTag.SELECTED) {
                        if (memberBean.getImCode().equals(teamMemberItem.getUserInfo().getImCode())) {
                            teamMemberItem.setTag(FilterMemberListAdapter.TeamMemberItemTag.NORMAL);
                            filterMemberListPanel.adapter.notifyDataSetChanged();
                            if (filterMemberListPanel.filterMemberSearchAdapter != null) {
                                filterMemberListPanel.filterMemberSearchAdapter.notifyDataSetChanged();
                            }
                            onRemoveMember(memberBean);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onHolderViewClick(SessionMemberBean contactItem) {

            }

        });
    }

    @Override
    public void onAddMember(SessionMemberBean addedItem) {
        contactSelectedAdapter.addContact(addedItem);
        updateSubmitButton();
        // Scrolls to the newest avatar; after the first add the count is 1, so it scrolls to
        // position 0.
        contactSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount() - 1);
    }

    @Override
    public void onRemoveMember(SessionMemberBean removedItem) {
        contactSelectedAdapter.removeContact(removedItem);
        updateSubmitButton();
    }

    /**
     * 创建底部显示的群成员数量
     */
    private void setMemberCountBottomView() {
        // The total is shown only when team numbers are visible or the user is an owner or
        // manager; for example 2 picked out of 8 gives "确定(2/8)". Otherwise the plain
        // R.string.sure text is used.
        if (TeamSecretConfigHelper.isTeamNumberVisible()
                || TeamSecretConfigHelper.isOwnerOrManager()) {
            totalSelectCountTextView.setText(String.format("确定(%s/%s)", contactSelectedAdapter.getItemCount(),
                    sessionMemberCount));
        } else {
            totalSelectCountTextView
                    .setText(totalSelectCountTextView.getResources().getText(R.string.sure));
        }

        totalSelectCountTextView.setAlpha(1f);
    }

    /**
     * 刷新提交按钮显示
     */
    private void updateSubmitButton() {
        // With 0 picks, the recycler's parent and the count text are hidden; any other count shows
        // both.
        int memberCount = contactSelectedAdapter.getItemCount();
        // Submit按钮 显示操作
        View bottomRelativeLayout = (View) contactSelectedRecyclerView.getParent();
        if (memberCount == 0) {
            bottomRelativeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomRelativeLayout, View.GONE);
            selectContentTextView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectContentTextView, View.GONE);

        } else {
            bottomRelativeLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomRelativeLayout, View.VISIBLE);
            selectContentTextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectContentTextView, View.VISIBLE);
            selectContentTextView.setText(String.format("%s人", memberCount));
        }

        // Same label rule as setMemberCountBottomView, but using the count just read from the
        // adapter.
        totalSelectCountTextView.setAlpha(1f);
        if (TeamSecretConfigHelper.isTeamNumberVisible()
                || TeamSecretConfigHelper.isOwnerOrManager()) {
            totalSelectCountTextView.setText(String.format("确定(%s/%s)", memberCount,
                    sessionMemberCount));
        } else {
            totalSelectCountTextView
                    .setText(totalSelectCountTextView.getResources().getText(R.string.sure));
        }

        // The confirm listener is rebound on every add or remove, so a click returns the list
        // fetched at the latest update.
        List<SessionMemberBean> selectedContactItems = contactSelectedAdapter.getSelectedContactItems();
        totalSelectCountTextView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            completeFilter((ArrayList) selectedContactItems);
        });
    }

    private void completeFilter(ArrayList<SessionMemberBean> selectedContactItems) {
        // The picks go back under RESULT_SELECTED_MEMBERS with RESULT_OK, and the screen closes.
        Intent intent = new Intent();
        intent.putExtra(RESULT_SELECTED_MEMBERS, selectedContactItems);
        setResult(RESULT_OK, intent);
        finish();

    }
}
