/*
 * Shows a full-height dialog pinned to the right edge that lists extra menu entries and runs the
 * tapped one. init builds the entries from the fragment arguments: a feedback entry when
 * "menu_feedback" is set, then an eye-care toggle. It binds them through ExtraMenuAdapter, which
 * receives the activity given to setActivity, so setActivity has to be called before init.
 * onItemClick runs the chosen entry's execute() and closes the dialog. setWindowParams sizes the
 * window from the width in the arguments, or from the screen width when none is given.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StyleIds;
import com.baijiahulian.live.ui.extramenu.EyeCareMenuItem;
import com.baijiahulian.live.ui.extramenu.ExtraMenuAdapter;
import com.baijiahulian.live.ui.extramenu.FeedbackMenu;
import com.baijiahulian.live.ui.extramenu.MenuItem2;
import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 额外菜单dialog显示控件
 */
public class ExtraMenuDialog extends BaseDialogFragment implements MentoringSettingView, AdapterView.OnItemClickListener {

    private ListView listView;
    private MentoringActivity activity;
    private List<MenuItem2> menuItems;
    private ExtraMenuAdapter adapter;
    /**
     * Initial eye-care state read from "is_open_eye_care" and passed to EyeCareMenuItem; stays
     * false when there are no arguments.
     */
    boolean openEyeCare;
    /**
     * Width in pixels from "profiled_screen_dialog_width"; 0 (key absent or no arguments) makes
     * setWindowParams fall back to a quarter of the screen width.
     */
    private int dialogWidth;
    private Map<String, AtomicBoolean> loadingFlags = new ConcurrentHashMap<>();

    /**
     * Must run before init, because init hands this field to the adapter once.
     */
    public void setActivity(MentoringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setPresenter(MentoringSettingPresenter mentoringSettingPresenter) {
        super.setBasePresenter(mentoringSettingPresenter);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.extraMenu;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // The background color is resolved through a Context, so it is applied only while one is
        // available.
        if (getContext() != null) {
            super.hideBackground().contentBackgroundColor(
                    androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.dialogBackground));
        }
        menuItems = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments the list stays empty and dialogWidth stays 0.
        if (bundle != null) {
            boolean menuFeedback = bundle.getBoolean("menu_feedback");
            openEyeCare = bundle.getBoolean("is_open_eye_care");
            // Insertion order fixes click positions: with feedback enabled the eye-care entry is
            // at position 1, otherwise at position 0.
            if (menuFeedback) {
                menuItems.add(new FeedbackMenu(getContext()));
            }
            menuItems.add(new EyeCareMenuItem(getContext(), openEyeCare));
            dialogWidth = bundle.getInt("profiled_screen_dialog_width");
        }
        listView = contentView.findViewById(IdRes.menuListView);
        adapter = new ExtraMenuAdapter(getContext(), menuItems);
        adapter.setActivity(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingFlags = null;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Positions outside the list are ignored, and the dialog stays open.
        if (menuItems != null && menuItems.size() > position) {
            menuItems.get(position).execute();
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws after
            // the host's state has been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams layoutParams) {
        super.setWindowParams(layoutParams);
        // Stays (0,0) when no WindowManager is obtained, in which case the fallback width computes
        // to 0.
        Point point = new Point();
        WindowManager windowManager = null;
        if (getContext() != null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            // getRealSize (API 17+) includes system decorations such as the navigation bar; older
            // releases only offer getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
        }
        layoutParams.gravity = Gravity.RIGHT;
        // Example: with no width argument on a 1920-pixel-wide real display, the window is 1920 /
        // 4 = 480 px wide.
        layoutParams.width = dialogWidth == 0 ? point.x / 4 : dialogWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = StyleIds.dialogAnimation;
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        layoutParams.dimAmount = 0f;
    }
}
