/*
 * Shows the cloud-record and share buttons of a menu and forwards taps to a
 * CenterRightMenuPresenter set through setPresenter; with no presenter, taps do nothing. A record
 * tap proceeds only when the presenter reports cloud record status and a started class, and
 * otherwise shows a start warning toast. A per-event 60-second cooldown map blocks repeated record
 * taps, and each blocked tap is reported to the presenter and shown as a toast.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants.ClientType;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CenterRightMenuFragment extends BaseFragment implements CenterRightMenuView {

    private CenterRightMenuPresenter presenter;

    //各button与layout
    private Button recordButton;
    private RelativeLayout cloudLayout;
    private Button shareButton;

    /**
     * Keyed by the event's display string, where true means the event may fire. The flag is set
     * back from the RxJava timer callback, which runs off the main thread by default, so it is an
     * atomic flag in a concurrent map.
     */
    private Map<String, AtomicBoolean> clickCooldowns = new ConcurrentHashMap<>();

    /**
     * 检查点击事件是否超过冷却时间，并重置冷却时间
     */
    private boolean checkCooldown(String event) {
        // The first use of an event creates its flag as ready, so the first call always passes.
        if (!clickCooldowns.containsKey(event)) {
            clickCooldowns.put(event, new AtomicBoolean(true));
        }

        final AtomicBoolean cooldown = clickCooldowns.get(event);
        if (cooldown.get()) {
            cooldown.set(false);
            // Re-arms after 60 seconds, and any call inside that window takes the else branch.
            Observable.timer(60L, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    cooldown.set(true);
                }
            });

            return true;
        } else {
            if (presenter != null) {
                presenter.markRepeatEvent();
            }

            showToast(event);

            return false;
        }
    }

    /**
     * Arms the record cooldown from outside the click handler and ignores the result. If the flag
     * is already cooling down, the call counts as a repeat event and shows the toast.
     */
    public void checkRecordCooldown() {
        checkCooldown(getString(StringRes.bjy_base_cloud_record));
    }

    private void initListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    if (presenter.getCloudRecordStatus() && presenter.isClassStarted3()) {
                        // A missing or ready flag starts recording directly without arming the
                        // cooldown, which only checkRecordCooldown arms. While the flag is cooling
                        // down, checkCooldown normally returns false, so this branch records the
                        // repeat and shows the toast instead of recording.
                        if (clickCooldowns.get(getString(StringRes.bjy_base_cloud_record)) == null
                                || clickCooldowns.get(getString(StringRes.bjy_base_cloud_record)).get()) {
                            presenter.startRecord();
                        } else {
                            if (checkCooldown(getString(StringRes.bjy_base_cloud_record))) {
                                presenter.startRecord();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(StringRes.start_warn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.share();
                }
            }
        });
    }

    private void initViews() {
        recordButton = (Button) rootView.findViewById(IdRes.btn_cloud_record);
        cloudLayout = (RelativeLayout) rootView.findViewById(IdRes.layout_cloud_record);
        shareButton = (Button) rootView.findViewById(IdRes.btn_share);

        updateButtonVisibility();
    }


    /**
     * 刷新云录制区域与录制按钮的可见性
     */
    public void updateButtonVisibility() {
        // Only ever shows the cloud layout and only ever hides the record button, and neither
        // change is undone here. With a null presenter the current state is left as it is.
        if (presenter != null && !presenter.isParentRoom()
                && presenter.getClientType() == ClientType.Gsx && recordButton != null) {
            cloudLayout.setVisibility(View.VISIBLE);
        }

        if (presenter != null && presenter.isLive()) {
            recordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(CenterRightMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_center_right_menu;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // initViews must run first because the listeners are set on the buttons it looks up.
        initViews();
        initListeners();
    }

}
