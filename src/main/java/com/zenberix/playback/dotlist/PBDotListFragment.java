/*
 * Shows playback marks in a dialog docked to the right edge, with two tabs: tab 0 lists the
 * tutor's marks and tab 1 lists the user's own marks. Each tab is a one-column RecyclerView page
 * created by DotListPagerAdapter. The rows read their lists from the presenter, so setPresenter
 * must run before init; without a presenter, every list shows no rows. Tapping a row seeks
 * playback to just before the mark and closes the dialog. The edit button switches the shared
 * isEditor flag, which shows delete icons on tab 1 only; deleteDotSuccess later redraws through
 * the same student adapter field.
 */
package com.zenberix.playback.dotlist;

import com.zenberix.playback.ui.dotlist.PBDotListContract;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.AliCloudImageUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.List;
import java.util.Objects;

/**
 * @description ：打点列表Fragment
 */
public class PBDotListFragment extends BaseDialogFragment implements PBDotListContract.View {
    /**
     * Argument key for the snapshot image URL prefix that is read in init.
     */
    public static final String SNAPSHOT_PRE_FIX = "SHNAPSHOT_PRE_FIX";

    private RelativeLayout relativeLayoutStu;
    private RelativeLayout relativeLayoutTea;
    private PBDotListContract.Presenter presenter;

    private DotListAdapter adapter;
    private TextView textView;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private DotListPagerAdapter dotListPagerAdapter;
    /**
     * Width passed in the arguments; it stays 0 when absent, and computeWindowWidth then falls
     * back to a quarter of the screen width.
     */
    private int windowWidth;
    /**
     * Cache for computeWindowWidth; 0 means the width has not been computed yet.
     */
    private int realWidth = 0;
    private final int TAB_COUNT = 2; //总共2个TAB页
    private String snapShotPrefix = "";


    public static PBDotListFragment newInstance() {
        PBDotListFragment dialogFragment = new PBDotListFragment();
        return dialogFragment;
    }

    /**
     * Edit mode for the student list; it is shared by the edit button, changeDeleteState and
     * onBindViewHolder.
     */
    private boolean isEditor = false;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dot_list_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // Makes the dialog content background transparent so that only the layout's own
        // backgrounds show.
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        Bundle bundle = getArguments();
        if (bundle != null) {
            windowWidth = bundle.getInt("profiled_screen_dialog_width");
            // Can be null if the key is missing; onBindViewHolder checks it with
            // TextUtils.isEmpty, so null is handled like an empty prefix.
            snapShotPrefix = bundle.getString(SNAPSHOT_PRE_FIX);
        }

        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.wzzb_playback_dot_list_viewpager);
        tabLayout = (TabLayout) contentView.findViewById(R.id.wzzb_playback_dot_list_tablelayout);
        textView = (TextView) contentView.findViewById(R.id.wzzb_playback_dot_list_button);


        relativeLayoutStu = (RelativeLayout) contentView.findViewById(R.id.wzzb_playback_dot_list_rl_stu);
        relativeLayoutTea = (RelativeLayout) contentView.findViewById(R.id.wzzb_playback_dot_list_rl_tea);
        dotListPagerAdapter = new DotListPagerAdapter();
        viewPager.setAdapter(dotListPagerAdapter);

        // Runs after setAdapter, because the tabs are created from the pager's page count (2); the
        // loop below then replaces each tab's default view with the styled one.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < TAB_COUNT; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(dotListPagerAdapter.getCustomView(i));
            }
        }
        // Sets the initial state to match tab 0: the edit button is hidden because tutor marks
        // cannot be edited, and an empty tutor list swaps the pager for the empty tutor panel.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            Objects.requireNonNull(tab.getCustomView()).setSelected(true);
            textView.setVisibility(View.GONE);
            if (presenter != null && presenter.getTutorsDotList().size() == 0) {
                viewPager.setVisibility(View.GONE);
                relativeLayoutTea.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 监听每个获取的tab选项，改变每个view的背景
         */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each time a tab is selected, this switches between the pager and the matching
                // empty panel, then restyles the tab. Tab 0 always hides the edit button. Tab 1
                // shows it only when the student list has entries.
                if (tab.getCustomView() != null) {
                    if (tab.getPosition() == 0) {
                        textView.setVisibility(View.GONE);
                        if (presenter != null && presenter.getTutorsDotList().size() == 0) {
                            viewPager.setVisibility(View.GONE);
                            relativeLayoutTea.setVisibility(View.VISIBLE);
                            relativeLayoutStu.setVisibility(View.GONE);
                        } else {
                            viewPager.setVisibility(View.VISIBLE);
                            relativeLayoutTea.setVisibility(View.GONE);
                            relativeLayoutStu.setVisibility(View.GONE);
                        }
                        presenter.onEventReport("4988016163055616");
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        if (presenter != null && presenter.getStuDotList().size() == 0) {
                            viewPager.setVisibility(View.GONE);
                            relativeLayoutStu.setVisibility(View.VISIBLE);
                            relativeLayoutTea.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                        } else {
                            viewPager.setVisibility(View.VISIBLE);
                            relativeLayoutStu.setVisibility(View.GONE);
                            relativeLayoutTea.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                        }

                        presenter.onEventReport("4988019691186176");
                    }
                    // Selected style (highlight background, white text); onTabUnselected undoes it
                    // with no background and gray text, matching the initial styling in
                    // getCustomView.
                    View view = tab.getCustomView();
                    view.findViewById(R.id.tab_item_imageview).setBackgroundResource(R.drawable.wzzb_playback_dot_list_tab_item_bg);
                    ((TextView) view.findViewById(R.id.tab_item_imageview)).setTextColor(Color.parseColor("#ffffffff"));
                    tab.setCustomView(view);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    View view = tab.getCustomView();
                    view.findViewById(R.id.tab_item_imageview).setBackgroundResource(0);
                    ((TextView) view.findViewById(R.id.tab_item_imageview)).setTextColor(Color.parseColor("#ff9d9d9d"));
                    tab.setCustomView(view);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tab.getCustomView();
            }
        });

        // Reports one of two event ids chosen by the state before the flip, then toggles edit
        // mode. It redraws the student adapter so that delete icons appear or disappear, and
        // updates the button label.
        textView.setOnClickListener(view -> {
            if (presenter != null) {
                if (isEditor) {
                    presenter.onEventReport("4988023755597824");
                } else {
                    presenter.onEventReport("4988021826152448");
                }
            }
            isEditor = !isEditor;
            adapter.notifyDataSetChanged();
            changeDeleteState();
            PBActionStatistics.getInstance().clickToEditorDotList();
        });
    }

    /**
     * The label reads "done" while editing and "edit" otherwise.
     */
    private void changeDeleteState() {
        if (isEditor) {
            textView.setText("完成");
        } else {
            textView.setText("编辑");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setPresenter(PBDotListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called through the presenter's delete callback. It keeps the current edit mode and refreshes
     * the label and the student rows; it does nothing until the student page has been created and
     * has set adapter.
     */
    @Override
    public void deleteDotSuccess() {
        if (adapter != null) {
            changeDeleteState();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteDotFailed() {

    }

    /**
     * 打点列表适配器
     */
    private class DotListAdapter extends RecyclerView.Adapter<SwitchHolder> {
        private List<PBDotModel> dotModelList;
        private int index = 0;

        /**
         * Keeps the given list reference, so each bind reads whatever that list holds at that
         * moment.
         */
        DotListAdapter(List<PBDotModel> dotModelList, int tag) {
            this.dotModelList = dotModelList;
            index = tag;
        }

        @Override
        public int getItemCount() {
            if (null == presenter || null == dotModelList) {
                return 0;
            }

            return dotModelList.size();
        }

        @Override
        public void onBindViewHolder(SwitchHolder switchHolder, int position) {
            if (null == presenter || null == dotModelList) {
                return;
            }

            // The snapshot is the prefix plus the mark's second, zero-padded, with ".jpg". For
            // example, second 75 gives prefix + "00075.jpg". With a null or empty prefix, only the
            // file name is passed on.
            if (!TextUtils.isEmpty(snapShotPrefix)) {
                Glide.with(PBDotListFragment.this.getActivity())
                        .load(AliCloudImageUtil.getRectUrl((snapShotPrefix + appendDotPicUrlSuffix(String.valueOf(dotModelList.get(position).second)))))
                        .apply(new RequestOptions().placeholder(R.drawable.wzzb_ic_dot_pic_loading)).into(switchHolder.dotIv);
            } else {
                Glide.with(PBDotListFragment.this.getActivity())
                        .load(AliCloudImageUtil.getRectUrl("" + appendDotPicUrlSuffix(String.valueOf(dotModelList.get(position).second))))
                        .apply(new RequestOptions().placeholder(R.drawable.wzzb_ic_dot_pic_loading)).into(switchHolder.dotIv);
            }


            // Shows a 1-based row number, so position 0 is displayed as "1".
            switchHolder.indexTv.setText(String.valueOf(position + 1));
            if (index == 1) {
                Drawable drawable = getDotMarkDrawable(dotModelList.get(position).titleType);
                switchHolder.dotMarkIv.setImageDrawable(drawable);
            } else {
                switchHolder.dotMarkIv.setVisibility(View.GONE);
            }
            switchHolder.dotMarkTv.setText(dotModelList.get(position).title);
            switchHolder.dotMarkTimeTv.setText(VideoUtils.formatDuration(dotModelList.get(position).second, true));
            // Delete icons appear only on the student page while edit mode is on.
            if (isEditor && (index == 1)) {
                switchHolder.deleteIV.setVisibility(View.VISIBLE);
            } else {
                switchHolder.deleteIV.setVisibility(View.GONE);
            }
            // Uses the position from bind time and reads the entry from the presenter's student
            // list. The titleType is parsed as a float, so "1.0" is accepted as getDotMarkDrawable
            // does. If parsing throws, the catch skips the calls after it, but deleteDot has
            // already been issued.
            switchHolder.deleteIV.setOnClickListener(view -> {
                try {
                    if (presenter != null) {
                        presenter.onEventReport("4988022778783744");
                        presenter.deleteDot(presenter.getStuDotList().get(position));
                        presenter.deleteListOk((int) Float.parseFloat(presenter.getStuDotList().get(position).titleType));
                        presenter.deleteAction((int) Float.parseFloat(dotModelList.get(position).titleType));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Tapping a row seeks and then always dismisses the dialog, because the dismiss is in
            // finally; it runs even when reporting or parsing throws.
            switchHolder.dotRl.setOnClickListener(view -> {
                try {
                    if (index == 0) {
                        presenter.onEventReport("4988018456029184");
                    } else if (index == 1) {
                        presenter.onEventReport("4988020780001280");
                    }

                    presenter.onEventReport("50461945");
                    // 跳转到打点时间前3秒
                    int leftPosition = Math.max(dotModelList.get(position).second - 3, 0);
                    presenter.seekTo(leftPosition);
                    // Integer.parseInt needs a plain integer such as "1". A value like "1.0"
                    // throws, and the catch is reached after the first seek has already run.
                    presenter.seekTo(leftPosition, Integer.parseInt(dotModelList.get(position).titleType));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PBDotListFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public SwitchHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SwitchHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.wzzb_item_dot_list_layout, viewGroup, false));
        }

    }

    /**
     * Holds the row's views so that binding does not repeat the findViewById lookups.
     */
    private class SwitchHolder extends RecyclerView.ViewHolder {
        ImageView dotIv, dotMarkIv, deleteIV;
        TextView dotMarkTv, dotMarkTimeTv, indexTv;
        RelativeLayout dotRl;

        SwitchHolder(View view) {
            super(view);
            this.dotIv = (ImageView) view.findViewById(R.id.item_dot_iv);
            this.dotMarkIv = (ImageView) view.findViewById(R.id.item_dot_mark_iv);
            this.dotMarkTv = (TextView) view.findViewById(R.id.item_dot_tv);
            dotRl = view.findViewById(R.id.item_dot_container_rl);
            this.dotMarkTimeTv = (TextView) view.findViewById(R.id.item_dot_mark_time_tv);
            this.deleteIV = (ImageView) view.findViewById(R.id.item_dot_delete_iv);
            indexTv = (TextView) view.findViewById(R.id.wzzb_item_dot_list_layout_tv);
        }
    }

    /**
     * Maps a mark type to its icon. Null or empty becomes "0", and both integer and float forms
     * ("2" and "2.0") are matched. Any other value gets the generic custom icon, which is a
     * different drawable from the one used for type 0.
     */
    private Drawable getDotMarkDrawable(String titleType) {
        if (TextUtils.isEmpty(titleType)) {
            titleType = "0";
        }
        Drawable drawable = null;
        switch (titleType) {
            case "0":
            case "0.0":
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_list_custom);
                break;
            case "1":
            case "1.0":
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_important);
                break;
            case "2":
            case "2.0":
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_un_understand);
                break;
            default:
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_custom);
        }
        return drawable;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams layoutParams) {
        super.setWindowParams(layoutParams);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.width = computeWindowWidth();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.LiveBackBaseDialogAnim;
        layoutParams.dimAmount = 0.0f;//设置透明度
    }

    /**
     * Returns the cached width when there is one. Otherwise it uses windowWidth, or a quarter of
     * the real display width (1920 px gives 480). Without a window manager the size stays 0, so
     * the result is 0 and is not cached.
     */
    private int computeWindowWidth() {
        if (realWidth != 0) {
            return realWidth;
        }
        Point deviceSize = new Point();
        Context context = getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(deviceSize);
            } else {
                wm.getDefaultDisplay().getSize(deviceSize);
            }
        }

        realWidth = windowWidth != 0 ? windowWidth : deviceSize.x / 4;
        return realWidth;
    }

    /**
     * Pads the number to at least five digits and adds ".jpg". For "75", count is 2 and the loop
     * adds three zeros, giving "00075.jpg". For "1234" it adds one zero. For lengths of five or
     * more, count + 1 ≤ 0, so no zeros are added.
     */
    private String appendDotPicUrlSuffix(String dotPicUrl) {
        StringBuilder stringBuilder = new StringBuilder();
        int length = dotPicUrl.length();
        int count = 4 - length;
        for (int i = 0; i < count + 1; i++) {
            stringBuilder.append("0");
        }

        stringBuilder.append(dotPicUrl).append(".jpg");

        return stringBuilder.toString();
    }


    /**
     * Builds both pages when the pager asks for them. Each page object is the RecyclerView itself,
     * which is why isViewFromObject compares by identity.
     */
    private class DotListPagerAdapter extends PagerAdapter {

        /**
         * One slot per tab; getCount() returns TAB_COUNT, so the array has two entries.
         */
        private View viewList[] = new View[getCount()];

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            // A grid with span 1 in vertical orientation lays the rows out as a single-column
            // list.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false));
            if (position == 0 && presenter != null) {
                recyclerView.setAdapter(new DotListAdapter((presenter.getTutorsDotList()), position));
            } else if (position == 1 && presenter != null) {
                // Only the student page is stored in adapter, because edit mode and
                // deleteDotSuccess act on that list. With no presenter, neither branch runs and
                // the page has no adapter.
                adapter = new DotListAdapter(presenter.getStuDotList(), position);
                recyclerView.setAdapter(adapter);
            }
            viewList[position] = recyclerView;
            container.addView(viewList[position]);

            return viewList[position];
        }

        private View getCustomView(int index) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_dot_list_tab_item, null);
            TextView tv = view.findViewById(R.id.tab_item_imageview);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            // Each tab takes half of the window width minus 16 dp. For example, at 480 px and
            // density 2: (480 − 32) / 2 = 224 px.
            lp.width = (computeWindowWidth() - DisplayUtils.dip2px(getContext(), 16f)) / 2;
            tv.setLayoutParams(lp);
            if (index == 0) {
                tv.setText("重点标记");
                tv.setBackgroundResource(R.drawable.wzzb_playback_dot_list_tab_item_bg);
                tv.setTextColor(Color.parseColor("#ffffffff"));
            } else if (index == 1) {
                tv.setText("我的标记");

            }
            return view;
        }


    }
}
