/*
 * Shows a right-edge dialog panel of playback marks in two tabs, tutor marks first and the user's
 * own marks second, each as a one-column RecyclerView page inside a pager. Lists, seeking,
 * deletion and event reports all go through the presenter; without one, pages get no adapter and
 * tabs fall back to their visible defaults. Selecting a tab swaps its page for a placeholder
 * layout when that tab's list is empty, and shows the edit button only for a non-empty personal
 * list. The edit button flips isEditor, which reveals delete icons on the personal list only.
 * Tapping any row seeks shortly before the mark and closes the dialog.
 */
package com.zenberix.playback.ui.dotlist;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.AliCloudImageUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.List;

public class PBDotListFragment extends BaseDialogFragment implements PBDotListContract.View {

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private TextView textView;
    private RelativeLayout relativeLayoutStu;
    private RelativeLayout relativeLayoutTea;
    private PBDotListContract.Presenter presenter;
    private DotListAdapter adapter;
    /**
     * Pager adapter whose getCustomView also builds the tab headers, so it is created before the
     * tabs are set up.
     */
    private DotListPagerAdapter dotListPagerAdapter;

    /**
     * Width passed in through the arguments; 0 means none was given and computeWindowWidth falls
     * back to a quarter of the screen.
     */
    private int windowWidth;

    //原来的宽
    private int realWidth = 0;
    /**
     * Both the pager page count and the tab loop read this, so pages and custom tab views stay in
     * step.
     */
    private final int TAB_COUNT = 2;
    private String snapShotPrefix = "";//快照地址前缀

    /**
     * Toggled by the edit button; read during binding, so a change only shows after
     * notifyDataSetChanged.
     */
    private boolean isEditor = false;

    /**截图用到的key*/
    public static final String SNAPSHOT_PRE_FIX = "SHNAPSHOT_PRE_FIX";

    public static PBDotListFragment newInstance() {
        return new PBDotListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams attributes) {
        super.setWindowParams(attributes);
        // Pins the panel to the right edge at full height, with a zero dim amount so the player
        // behind stays undimmed.
        attributes.gravity = Gravity.RIGHT;
        attributes.width = computeWindowWidth();
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.windowAnimations = R.style.LiveBackBaseDialogAnim;
        attributes.dimAmount = 0.0f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_playback_dot_list_layout;
    }

    /**
     * Caches its first result in realWidth, so later changes to windowWidth no longer affect the
     * panel or the tab widths.
     */
    private int computeWindowWidth() {
        if (realWidth != 0)
            return realWidth;
        Point outSize = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(outSize);
            } else {
                wm.getDefaultDisplay().getSize(outSize);
            }
        }
        // With no width argument and a 1920-pixel-wide display the panel gets 1920 / 4 = 480
        // pixels; a passed width of 600 is used as is.
        realWidth = windowWidth == 0 ? outSize.x / 4 : windowWidth;
        return realWidth;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // Hides the base dialog background and sets a transparent content color, leaving only this
        // layout visible.
        super.hideBackground().contentBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the width before any tab view is built, since getCustomView sizes tabs from
            // computeWindowWidth.
            windowWidth = bundle.getInt("profiled_screen_dialog_width");
            // The prefix is null when the key is absent; binding checks it with TextUtils.isEmpty,
            // which treats null and empty alike.
            snapShotPrefix = bundle.getString(SNAPSHOT_PRE_FIX);
        }
        viewPager = contentView.findViewById(R.id.wzzb_playback_dot_list_viewpager);
        tabLayout = contentView.findViewById(R.id.wzzb_playback_dot_list_tablelayout);
        textView = contentView.findViewById(R.id.wzzb_playback_dot_list_button);
        relativeLayoutStu = contentView.findViewById(R.id.wzzb_playback_dot_list_rl_stu);//自己
        relativeLayoutTea = contentView.findViewById(R.id.wzzb_playback_dot_list_rl_tea);


        dotListPagerAdapter = new DotListPagerAdapter();
        viewPager.setAdapter(dotListPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Attaches a custom header view to each of the TAB_COUNT tabs after setupWithViewPager has
        // created them.
        for (int i = 0; i < TAB_COUNT; i++) {
            TabLayout.f tab = tabLayout.a(i);
            if (null != tab)
                tab.a(dotListPagerAdapter.getCustomView(i));
        }
        //默认设置老师的标记为选中状态
        TabLayout.f tab = tabLayout.a(0);
        if (null != tab) {
            tab.a().setSelected(true);

            textView.setVisibility(View.GONE);
            // Mirrors the tab-0 branch of the listener below for the first display, swapping the
            // pager for the tutor placeholder when the tutor list is empty.
            if (presenter != null && presenter.getTutorsDotList().size() == 0) {
                viewPager.setVisibility(View.GONE);
                relativeLayoutTea.setVisibility(View.VISIBLE);
            }
        }
        tabLayout.a(new TabLayout.c_2() {
            @Override
            public void onTabSelected(TabLayout.f tab) {


                if (tab.a() != null) {
                    // Tab 0 is the tutor list, which is never editable, so the edit button is
                    // always hidden here.
                    if (tab.c() == 0) {//老师的重点标记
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
                    } else {//个人标记
                        textView.setVisibility(View.VISIBLE);

                        // An empty personal list also hides the edit button, since there is
                        // nothing to delete.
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
                    View view = tab.a();
                    // The selected header gets the tab background and white text; onTabUnselected
                    // clears the background and greys the text.
                    view.findViewById(R.id.tab_item_imageview)
                            .setBackgroundResource(R.drawable.wzzb_playback_dot_list_tab_item_bg);
                    TextView tabValue = view.findViewById(R.id.tab_item_imageview);
                    tabValue.setTextColor(Color.parseColor("#ffffffff"));
                    tab.a(view);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.f tab) {
                if (tab.a() != null) {
                    View view = tab.a();
                    view.findViewById(R.id.tab_item_imageview).setBackgroundResource(0);

                    TextView tabValue = view.findViewById(R.id.tab_item_imageview);
                    tabValue.setTextColor(Color.parseColor("#ff9d9d9d"));

                    tab.a(view);
                }
            }

            @Override
            public void onTabReselected(TabLayout.f tab) {
                tab.a();
            }
        });

        //点击编辑控件
        textView.setOnClickListener(v -> {
            // Reports a different event id depending on whether the button is leaving or entering
            // edit mode, read before the flag flips.
            if (presenter != null) {
                if (isEditor) {
                    presenter.onEventReport("4988023755597824");
                } else {
                    presenter.onEventReport("4988021826152448");
                }
            }
            // Flips the flag first so the rebind and the button text both see the new state.
            isEditor = !isEditor;
            adapter.notifyDataSetChanged();
            changeDeleteState();
            PBActionStatistics.getInstance().clickToEditorDotList();
        });
    }

    @Override
    public void deleteDotSuccess() {
        // adapter stays null until the personal page has been created, so nothing is refreshed
        // before then.
        if (adapter != null) {
            changeDeleteState();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteDotFailed() {

    }

    @Override
    public void setPresenter(PBDotListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Left-pads the number with zeros to five digits and adds ".jpg": "75" gives 5 - 2 = 3 zeros,
     * so "00075.jpg"; a number of five or more digits gets no padding.
     */
    private String appendDotPicUrlSuffix(String suffix) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 4 - suffix.length() + 1; i++) {
            result.append("0");
        }
        result.append(suffix).append(".jpg");
        return result.toString();
    }

    private class DotListPagerAdapter extends androidx.viewpager.widget.a_2 {

        /**
         * Holds the last page built for each position; instantiateItem overwrites its slot each
         * time it is called.
         */
        private View[] viewList = new View[TAB_COUNT];

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView view = new RecyclerView(getContext());
            // A GridLayoutManager with span count 1 lays rows out as a single vertical column.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
            view.setLayoutManager(layoutManager);
            //老师标记
            if (position == 0 && presenter != null) {
                // The tutor adapter is kept only on its RecyclerView, so edit toggles and delete
                // refreshes never reach it.
                DotListAdapter adapter0 = new DotListAdapter(presenter.getTutorsDotList(), position);
                view.setAdapter(adapter0);

            } else if (position == 1 && presenter != null) {//个人标记
                // Stored in the field, making the personal list the only one refreshed by the edit
                // button and deleteDotSuccess.
                adapter = new DotListAdapter(presenter.getStuDotList(), position);
                view.setAdapter(adapter);
            }

            viewList[position] = view;
            container.addView(viewList[position]);
            return viewList[position];
        }

        private View getCustomView(int index) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_dot_list_tab_item, null);
            TextView imageView = view.findViewById(R.id.tab_item_imageview);
            ViewGroup.LayoutParams textId = imageView.getLayoutParams();
            // Splits the panel width minus 16dp of side padding between the two tabs; at 480
            // pixels and density 2 each tab is (480 - 32) / 2 = 224 pixels.
            textId.width = (computeWindowWidth() - (DisplayUtils.dip2px(getContext(), 16.0f))) / 2;//去掉两侧的padding
            imageView.setLayoutParams(textId);

            // Only tab 0 starts with the selected background and white text, matching the tab
            // selected by default in init.
            if (index == 0) {
                imageView.setText("重点标记");
                imageView.setBackgroundResource(R.drawable.wzzb_playback_dot_list_tab_item_bg);

                TextView tabValue = imageView;
                tabValue.setTextColor(Color.parseColor("#ffffffff"));
            } else if (index == 1) {
                imageView.setText("我的标记");
            }

            return view;
        }
    }

    private class DotListAdapter extends RecyclerView.Adapter<SwitchHolder> {

        private List<PBDotModel> dotModelList;
        /**
         * 0 for the tutor list and 1 for the personal list; it decides mark icons, delete icons
         * and which event a row tap reports.
         */
        private int index = 0;

        DotListAdapter(List<PBDotModel> dotModelList, int index) {
            this.dotModelList = dotModelList;
            this.index = index;
        }

        @Override
        public SwitchHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            SwitchHolder holder = new SwitchHolder(LayoutInflater.from(getActivity()).inflate(R.layout.wzzb_item_dot_list_layout, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(SwitchHolder switchHolder, int position) {
            // Nothing is bound without a presenter or a list, matching getItemCount, which then
            // reports 0 rows.
            if (presenter != null) {
                if (dotModelList != null) {
                    // The snapshot address is the prefix plus the padded mark second, so a mark at
                    // 75 seconds with prefix P gives P + "00075.jpg"; without a prefix only the
                    // file name is passed on.
                    if (!TextUtils.isEmpty(snapShotPrefix)) {
                        com.bumptech.glide.Glide.with(getActivity())
                                .a(AliCloudImageUtil.getRectUrl(snapShotPrefix + appendDotPicUrlSuffix(String.valueOf(dotModelList.get(position).second))))
                                .a(new RequestOptions()
                                        .a(R.drawable.wzzb_ic_dot_pic_loading))
                                .a(switchHolder.dotIv);
                    } else {
                        com.bumptech.glide.Glide.with(getActivity())
                                .a(AliCloudImageUtil.getRectUrl("" + appendDotPicUrlSuffix(String.valueOf(dotModelList.get(position).second))))
                                .a(new RequestOptions()
                                        .a(R.drawable.wzzb_ic_dot_pic_loading))
                                .a(switchHolder.dotIv);
                    }

                    // Row numbers shown to the user start at 1.
                    switchHolder.indexTv.setText(String.valueOf(position + 1));

                    // Only personal marks carry a type icon; tutor rows hide the icon view.
                    if (index == 1) {
                        switchHolder.dotMarkIv.setImageDrawable(getDotMarkDrawable(dotModelList.get(position).titleType));
                    } else {
                        switchHolder.dotMarkIv.setVisibility(View.GONE);
                    }

                    switchHolder.dotMarkTv.setText(dotModelList.get(position).title);
                    switchHolder.dotMarkTimeTv.setText(VideoUtils.formatDuration(dotModelList.get(position).second, true));

                    //个人标记可编辑
                    if (isEditor && index == 1) {
                        switchHolder.deleteIV.setVisibility(View.VISIBLE);
                    } else {
                        switchHolder.deleteIV.setVisibility(View.GONE);
                    }

                    // position is captured at bind time. Any exception is caught and printed, and
                    // the calls after it are skipped.
                    switchHolder.deleteIV.setOnClickListener(v -> {
                        try {
                            if (presenter != null) {
                                presenter.onEventReport("4988022778783744");
                                presenter.deleteDot(presenter.getStuDotList().get(position));
                                presenter.deleteListOk(parseDotType(presenter.getStuDotList().get(position).titleType));
                                presenter.deleteAction(parseDotType(dotModelList.get(position).titleType));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });

                    // Tapping a row reports the list-specific event and a shared event, then
                    // seeks.
                    switchHolder.dotRl.setOnClickListener(v -> {
                        try {
                            if (index == 0) {
                                presenter.onEventReport("4988018456029184");
                            } else if (index == 1) {
                                presenter.onEventReport("4988020780001280");
                            }
                            presenter.onEventReport("50461945");

                            int secondTime = dotModelList.get(position).second;
                            // Starts playback three seconds before the mark, clamped at zero: a
                            // mark at 65 seconds seeks to 62, one at 2 seconds seeks to 0.
                            int time = Math.max(secondTime - 3, 0);
                            presenter.seekTo(time);
                            // The second seekTo repeats the seek and also records statistics with
                            // the mark type.
                            presenter.seekTo(time,Integer.parseInt(dotModelList.get(position).titleType));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            // The dialog closes after a row tap even when a step in the try block
                            // throws.
                            dismissAllowingStateLoss();
                        }

                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            if (presenter != null) {
                if (dotModelList != null) {
                    return dotModelList.size();
                }
            }
            return 0;
        }

    }

    /**
     * Maps a mark type, written as an integer or a decimal, to an icon: "1" and "1.0" give the
     * important icon, "2" and "2.0" the not-understood icon, "0", "0.0" and empty give the
     * list-custom icon, and any other value falls through to the plain custom icon.
     */
    private Drawable getDotMarkDrawable(String type) {

        if (TextUtils.isEmpty(type)) {
            type = "0";
        }

        // Stays -1 for an unmatched type, which reaches the final fallback drawable.
        int value = -1;
        switch (type) {
            case "0":
                value = 4;
                break;
            case "1":
                value = 0;
                break;
            case "2":
                value = 2;
                break;
            case "0.0":
                value = 5;
                break;
            case "1.0":
                value = 1;
                break;
            case "2.0":
                value = 3;
                break;
        }

        if (value == 0 || value == 1) {
            return androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_important);
        } else if (value == 2 || value == 3) {
            return androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_un_understand);

        } else if (value == 4 || value == 5) {
            return androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_list_custom);
        }

        return androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.wzzb_ic_dot_custom);
    }

    /**
     * Reads a mark type in integer or decimal form, so "1" and "1.0" both give 1. An empty or
     * null type counts as 0.
     */
    private int parseDotType(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        // Decimal values are truncated, so "2.7" gives 2; a non-numeric type throws
        // NumberFormatException, which the delete click handler catches and prints.
        return (int) Double.parseDouble(type);
    }

    private class SwitchHolder extends RecyclerView.ViewHolder {

        ImageView dotIv;
        ImageView dotMarkIv;
        TextView dotMarkTv;
        RelativeLayout dotRl;
        TextView dotMarkTimeTv;
        ImageView deleteIV;
        TextView indexTv;

        /**
         * Looks up each row view once per holder so binding can reuse them.
         */
        SwitchHolder(View parent) {
            super(parent);
            dotIv = parent.findViewById(R.id.item_dot_iv);//图片
            dotMarkIv = parent.findViewById(R.id.item_dot_mark_iv);//标记
            dotMarkTv = parent.findViewById(R.id.item_dot_tv);//文字
            dotRl = parent.findViewById(R.id.item_dot_container_rl);//整个
            dotMarkTimeTv = parent.findViewById(R.id.item_dot_mark_time_tv);//time
            deleteIV = parent.findViewById(R.id.item_dot_delete_iv);//删除
            indexTv = parent.findViewById(R.id.wzzb_item_dot_list_layout_tv);//序号
        }
    }

    /**
     * 根据编辑状态切换按钮文字
     */
    private void changeDeleteState() {
        if (isEditor) {
            textView.setText("完成");
        } else {
            textView.setText("编辑");
        }
    }
}
