/*
 * Hosts a right-docked settings dialog with six toggle buttons: two resolutions, TCP/UDP for the
 * recorder and TCP/UDP for the player. Clicks go through a per-caption throttle and then to the
 * presenter. The presenter answers through the show* callbacks, which update the buttons. The
 * Query helper is built in init, and every show* call depends on it, so the presenter must not
 * call back before init runs. Window size and placement come from setWindowParams, using a width
 * that may arrive in the arguments.
 */
package com.baijiahulian.live.ui.pruesetting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.StyleIds;
import com.valravia.android.zenberix_basesdk.util.Query;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrueSettingDialogFragment extends BaseDialogFragment implements PrueSettingView {

    /**
     * Width in pixels read from the arguments; 0, including when no arguments are given, makes
     * setWindowParams use a quarter of the screen width instead.
     */
    private int dialogWidth;
    private Query viewHelper;
    private PrueSettingPresenter presenter;
    /**
     * One open/closed flag per caption string, so both resolution buttons share one throttle and
     * all four link-type buttons share another.
     */
    private Map<String, AtomicBoolean> clickGuards = new ConcurrentHashMap<>();

    /**
     * Returns true and closes the caption's guard for two seconds if it is open; otherwise shows
     * the caption as a toast and returns false. Example: tapping low resolution at 0 s passes,
     * tapping high resolution at 1 s only toasts because it shares the caption, and a tap after 2
     * s passes again.
     */
    private boolean tryAcquireClick(String caption) {
        // The first use of a caption creates its guard in the open state.
        if (!clickGuards.containsKey(caption)) {
            clickGuards.put(caption, new AtomicBoolean(true));
        }
        final AtomicBoolean guard = clickGuards.get(caption);
        if (guard.get()) {
            guard.set(false);
            // The reopen runs from an RxJava timer, which by default fires on a background
            // scheduler, so the flag is an AtomicBoolean rather than a plain field.
            Observable.timer(2L, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    guard.set(true);
                }
            });
            return true;
        }
        // The caption passed in is itself the "too often" message shown to the user.
        showToast(caption);
        return false;
    }

    public static PrueSettingDialogFragment newInstance() {
        return new PrueSettingDialogFragment();
    }

    @Override
    public void setPresenter(PrueSettingPresenter presenter) {
        // Registers with the base class as well as keeping a typed reference for the click
        // handlers.
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    /**
     * Marks the active resolution as selected and disables it so it cannot be re-tapped, and
     * enables the other one; any value other than HIGH or LOW leaves both buttons unchanged.
     */
    @Override
    public void showResolution(LPConstants.LPResolutionType resolutionType) {
        if (LPConstants.LPResolutionType.HIGH == resolutionType) {
            viewHelper.id(IdRes.resolutionLowButton).enable(true);
            viewHelper.id(IdRes.resolutionHighButton).enable(false);
            ((TextView) viewHelper.id(IdRes.resolutionLowButton).view()).setSelected(false);
            ((TextView) viewHelper.id(IdRes.resolutionHighButton).view()).setSelected(true);
        } else if (LPConstants.LPResolutionType.LOW == resolutionType) {
            viewHelper.id(IdRes.resolutionLowButton).enable(false);
            viewHelper.id(IdRes.resolutionHighButton).enable(true);
            ((TextView) viewHelper.id(IdRes.resolutionLowButton).view()).setSelected(true);
            ((TextView) viewHelper.id(IdRes.resolutionHighButton).view()).setSelected(false);
        }
    }

    /**
     * Same pattern as the other link-type callbacks: the active choice is selected and disabled,
     * and its partner is enabled and unselected.
     */
    @Override
    public void showPlayerTcp() {
        viewHelper.id(IdRes.playerTcpButton).enable(false);
        viewHelper.id(IdRes.playerUdpButton).enable(true);
        ((TextView) viewHelper.id(IdRes.playerTcpButton).view()).setSelected(true);
        ((TextView) viewHelper.id(IdRes.playerUdpButton).view()).setSelected(false);
    }

    @Override
    public void showRecorderTcp() {
        viewHelper.id(IdRes.recorderTcpButton).enable(false);
        viewHelper.id(IdRes.recorderUdpButton).enable(true);
        ((TextView) viewHelper.id(IdRes.recorderTcpButton).view()).setSelected(true);
        ((TextView) viewHelper.id(IdRes.recorderUdpButton).view()).setSelected(false);
    }

    @Override
    public void showLinkFailure() {
        showToast(getString(StringRes.linkTypeSwitchFailed));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.prueSettingDialog;
    }

    @Override
    public void showRecorderUdp() {
        viewHelper.id(IdRes.recorderTcpButton).enable(true);
        viewHelper.id(IdRes.recorderUdpButton).enable(false);
        ((TextView) viewHelper.id(IdRes.recorderTcpButton).view()).setSelected(false);
        ((TextView) viewHelper.id(IdRes.recorderUdpButton).view()).setSelected(true);
    }

    @Override
    public void showPlayerUdp() {
        viewHelper.id(IdRes.playerTcpButton).enable(true);
        viewHelper.id(IdRes.playerUdpButton).enable(false);
        ((TextView) viewHelper.id(IdRes.playerTcpButton).view()).setSelected(false);
        ((TextView) viewHelper.id(IdRes.playerUdpButton).view()).setSelected(true);
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // viewHelper is created here, so any show* callback that arrives before this point would
        // find it null.
        hideBackground().contentBackgroundColor(Color.TRANSPARENT);
        viewHelper = Query.with(contentView);
        viewHelper.id(IdRes.resolutionLowButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resolution request reaches the presenter only when the shared resolution
                // throttle is open.
                if (tryAcquireClick(getString(StringRes.resolutionSwitchTooOften))) {
                    presenter.setResolution(LPConstants.LPResolutionType.LOW);
                }
            }
        });
        viewHelper.id(IdRes.resolutionHighButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryAcquireClick(getString(StringRes.resolutionSwitchTooOften))) {
                    presenter.setResolution(LPConstants.LPResolutionType.HIGH);
                }
            }
        });
        viewHelper.id(IdRes.recorderTcpButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four link-type buttons use the same caption, so switching the recorder also
                // throttles the player buttons for two seconds.
                if (tryAcquireClick(getString(StringRes.linkTypeSwitchTooOften))) {
                    presenter.setRecorderTcp();
                }
            }
        });
        viewHelper.id(IdRes.recorderUdpButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryAcquireClick(getString(StringRes.linkTypeSwitchTooOften))) {
                    presenter.setRecorderUdp();
                }
            }
        });
        viewHelper.id(IdRes.playerTcpButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryAcquireClick(getString(StringRes.linkTypeSwitchTooOften))) {
                    presenter.setPlayerTcp();
                }
            }
        });
        viewHelper.id(IdRes.playerUdpButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryAcquireClick(getString(StringRes.linkTypeSwitchTooOften))) {
                    presenter.setPlayerUdp();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width argument is optional; without it dialogWidth stays 0.
        if (getArguments() != null) dialogWidth = getArguments().getInt("profiled_screen_dialog_width");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the references means a timer or presenter callback arriving after destruction
        // cannot reach these objects through this fragment.
        presenter = null;
        viewHelper = null;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        super.setWindowParams(params);
        Point point = new Point();
        // If the service is unavailable, point stays at 0×0, so the default width computes to 0.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                // On API 17 and above, the real size includes system decorations such as the
                // navigation bar; older releases fall back to the usable size.
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
        }

        params.gravity = Gravity.RIGHT;
        // Example: a 1920-pixel-wide display with no width argument gives 1920 / 4 = 480 pixels; a
        // non-zero argument is used as given.
        params.width = (dialogWidth == 0 ? point.x / 4 : dialogWidth);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = StyleIds.settingDialogAnimation;
        // A zero dim amount keeps the content behind the panel at full brightness.
        params.dimAmount = 0.0f;
    }
}
