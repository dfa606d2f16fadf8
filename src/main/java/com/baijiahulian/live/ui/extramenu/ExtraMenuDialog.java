/*
 * A side-panel dialog that lists extra menu items and, in a footer, lets the user switch the
 * recorder and the player between TCP and UDP links. init reads the launch arguments to build the
 * item list, then wires the footer buttons to the presenter. The presenter answers through the
 * show callbacks, which flip which button of each pair is enabled and selected. Footer clicks pass
 * through a per-message two-second throttle, item clicks run the item's action and close the
 * dialog, and setWindowParams docks the window on the right.
 */
package com.baijiahulian.live.ui.extramenu;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.StyleIds;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.util.Query;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 额外的菜单项：切换tcp/udp模式
 **/
public class ExtraMenuDialog extends BaseDialogFragment implements ExtraMenuView, AdapterView.OnItemClickListener {
    private ListView menuList;
    private ExtraMenuAdapter adapter;
    /**
     * The same list instance the adapter shows, so a click position indexes straight into it.
     */
    private List<MenuItem2> menuItems;
    private LiveActivity activity;
    /**
     * Query wrapper around the inflated footer; null until init runs.
     */
    private Query footer;
    private ExtraMenuPresenter presenter;
    /**
     * Zero means no width was passed in, and setWindowParams then falls back to a quarter of the
     * screen width.
     */
    private int dialogWidth;
    boolean eyeCareOn;

    /**
     * 防止频繁点击
     */
    private Map<String, AtomicBoolean> clickTimes = new ConcurrentHashMap<>();

    /**
     * Keys one flag per toast message, so all four footer buttons, which pass the same message,
     * share one throttle. The first call sets the flag to false, schedules a reset after 2 seconds
     * and returns true; a call inside that window shows msg as a toast and returns false. Example:
     * taps at 0 s and 1 s give one switch and one toast, and a tap at 2.5 s switches again.
     */
    private boolean isClickAllowed(String msg) {
        if (!clickTimes.containsKey(msg))
            clickTimes.put(msg, new AtomicBoolean(true));
        final AtomicBoolean allowed = clickTimes.get(msg);
        if (allowed.get()) {
            allowed.set(false);
            // The reset runs on the timer's scheduler rather than the UI thread, and the
            // AtomicBoolean makes that write visible to the next click.
            Observable.timer(2, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    allowed.set(true);
                }
            });
            return true;
        } else {
            UIToastUtil.getInstance().showToast(getActivity(), msg);
            return false;
        }
    }

    /**
     * Must be called before init, which hands this activity to the adapter; the recorder click
     * handlers also read it.
     */
    public void setActivity(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setPresenter(ExtraMenuPresenter presenter) {
        // Registers the presenter with the base class as well as keeping it for the click
        // handlers.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    public void showPlayerTcp() {
        // The active mode's button is disabled and marked selected so it cannot be picked again,
        // while the other button of the pair is enabled; the other three show methods follow the
        // same pattern.
        footer.id(IdRes.player_tcp).enable(false);
        footer.id(IdRes.player_udp).enable(true);
        ((TextView) footer.id(IdRes.player_tcp).view()).setSelected((true));
        ((TextView) footer.id(IdRes.player_udp).view()).setSelected((false));
    }

    @Override
    public void showRecorderTcp() {
        footer.id(IdRes.recorder_tcp).enable(false);
        footer.id(IdRes.recorder_udp).enable(true);
        ((TextView) footer.id(IdRes.recorder_tcp).view()).setSelected((true));
        ((TextView) footer.id(IdRes.recorder_udp).view()).setSelected((false));
    }

    @Override
    public void showLinkError() {
        // Shown when the presenter reports that a link type could not be set; the buttons keep
        // their previous state.
        UIToastUtil.getInstance().showToast(getActivity(), getString(StringRes.link_type_switch_failed));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_extra_menu;
    }

    @Override
    public void showRecorderUdp() {
        footer.id(IdRes.recorder_tcp).enable(true);
        footer.id(IdRes.recorder_udp).enable(false);
        ((TextView) footer.id(IdRes.recorder_tcp).view()).setSelected((false));
        ((TextView) footer.id(IdRes.recorder_udp).view()).setSelected((true));
    }

    @Override
    public void showPlayerUdp() {
        footer.id(IdRes.player_tcp).enable(true);
        footer.id(IdRes.player_udp).enable(false);
        ((TextView) footer.id(IdRes.player_tcp).view()).setSelected((false));
        ((TextView) footer.id(IdRes.player_udp).view()).setSelected((true));
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.extra_menu_background));
        menuItems = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments the list stays empty and dialogWidth stays 0; with them, the share
        // item is added only when menu_share is true, and the eye-care item always follows it.
        if (bundle != null) {
            boolean menuShare = bundle.getBoolean("menu_share");
            bundle.getBoolean("menu_feedback");
            eyeCareOn = bundle.getBoolean("is_open_eye_care");
            if (menuShare) {
                menuItems.add(new ShareMenuItem(getContext()));
            }
            menuItems.add(new EyeCareMenuItem(getContext(), eyeCareOn));
            dialogWidth = bundle.getInt("profiled_screen_dialog_width");
        }
        menuList = contentView.findViewById(IdRes.extra_menu_list);
        View footerView = View.inflate(getContext(), LayoutIds.extra_menu_footer, null);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        menuList.addFooterView(footerView);
        adapter = new ExtraMenuAdapter(getContext(), menuItems);
        // Relies on setActivity having run first; otherwise every item keeps a null activity and
        // its action does nothing.
        adapter.setActivity(activity);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);

        footer = Query.with(footerView);
        footer.id(IdRes.recorder_tcp).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // While the activity reports recorder link switching as blocked, the click returns
                // at once, with no toast and without using up the throttle.
                if (activity != null && activity.isRecorderLinkSwitchBlocked()) {
                    return;
                }
                if (isClickAllowed(getString(StringRes.click_too_frequently))) {
                    // The presenter updates the buttons only after the switch reports success or
                    // failure.
                    presenter.switchRecorderToTcp();
                }
            }
        });
        footer.id(IdRes.recorder_udp).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (activity != null && activity.isRecorderLinkSwitchBlocked()) {
                    return;
                }
                if (isClickAllowed(getString(StringRes.click_too_frequently))) {
                    presenter.switchRecorderToUdp();
                }
            }
        });
        footer.id(IdRes.player_tcp).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Player switches have no blocked check, only the throttle.
                if (isClickAllowed(getString(StringRes.click_too_frequently))) {
                    presenter.switchPlayerToTcp();
                }
            }
        });
        footer.id(IdRes.player_udp).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isClickAllowed(getString(StringRes.click_too_frequently))) {
                    presenter.switchPlayerToUdp();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
        footer = null;
        clickTimes = null;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The size check also skips the footer row, whose position equals the item count. Example:
        // with two items, the footer sits at position 2, and 2 is not less than size 2.
        if (menuItems != null && menuItems.size() > position) {
            menuItems.get(position).execute();
            // A feedback item also reports a click with info type "337" through the presenter.
            if (menuItems.get(position) instanceof FeedbackMenu) {
                presenter.commonClick("337");
            }
            // Every item click closes the dialog; allowing state loss avoids an exception when the
            // fragment state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealSize, available from API 17, includes system decor areas, and older versions
            // fall back to getSize; if wm is null, point stays at 0 by 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
        }
        params.gravity = Gravity.RIGHT;
        // Example: a 1920 px wide screen with no width passed in gives 480 px, while a passed
        // width of 600 gives 600.
        params.width = dialogWidth == 0 ? point.x / 4 : dialogWidth;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = StyleIds.extra_menu_animation;
        // A dim amount of 0 leaves the content behind the panel undimmed.
        params.dimAmount = 0;
    }
}
