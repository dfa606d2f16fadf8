/*
 * Drives the room's control bar: it finds the bar's buttons, routes each click to a
 * ControllerPresenter, and shows or hides the announcement marker. The presenter arrives through
 * setPresenter or bindPresenter and must be set before a button is clicked, because most click
 * handlers call it without a null check. A per-key cooldown map lets the record retry pass at most
 * once per 60 seconds; a second attempt inside that window reports a repeat and shows a toast
 * instead. The toggle button keeps its open or closed state in its view tag.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.baijiahulian.live.ui.utils.PrefUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ControllerFragment extends BaseFragment implements BaseView {
    private ControllerPresenter presenter;

    private ImageView backButton, announceButton, announcementIcon;
    private ImageView courseButton, recordButton, exitButton, toggleButton, refreshButton;
    private TextView titleView;
    /**
     * Maps a cooldown key to whether that action may run now, where true means ready. The values
     * are AtomicBoolean because the 60-second timer resets them on RxJava's computation thread
     * while clicks read them on the main thread.
     */
    private Map<String, AtomicBoolean> cooldowns = new ConcurrentHashMap();

    @Override
    public int getLayoutId() {
        return LayoutIds.CONTROLLER;
    }


    /**
     * Starts or refuses the record cooldown under the record key. The result of checkCooldown is
     * dropped here, so a refused retry only produces the repeat report and the toast.
     */
    public void retryRecord() {
        checkCooldown(getString(StringRes.RECORD_COOLDOWN_KEY));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        titleView = rootView.findViewById(IdRes.TITLE_VIEW);
        backButton = rootView.findViewById(IdRes.BACK_BUTTON);
        announceButton = rootView.findViewById(IdRes.ANNOUNCE_BUTTON);
        announcementIcon = rootView.findViewById(IdRes.ANNOUNCEMENT_ICON);
        courseButton = rootView.findViewById(IdRes.COURSE_BUTTON);
        recordButton = rootView.findViewById(IdRes.RECORD_BUTTON);
        exitButton = rootView.findViewById(IdRes.EXIT_BUTTON);
        toggleButton = rootView.findViewById(IdRes.TOGGLE_BUTTON);
        refreshButton = rootView.findViewById(IdRes.REFRESH_BUTTON);
        bindClickListeners();
        initData();
    }

    /**
     * Returns true and starts a 60-second lockout when the key is ready, and returns false
     * otherwise. An unknown key is first registered as ready, so the first call for any key
     * succeeds. Example: calls at 0s and 30s give true and then false; once the timer fires at
     * 60s, the next call gives true again.
     */
    private boolean checkCooldown(String key) {
        if (!cooldowns.containsKey(key)) {
            cooldowns.put(key, new AtomicBoolean(true));
        }

        final AtomicBoolean status = cooldowns.get(key);
        if (status.get()) {
            status.set(false);
            // The timer resets the same AtomicBoolean instance that the map holds, so the key
            // becomes ready again without the map being touched.
            io.reactivex.Observable.timer(60, TimeUnit.SECONDS).subscribe(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    status.set(true);
                }
            });
            return true;
        } else {
            //重复打点
            if (presenter != null)
                presenter.reportRepeat();
            // The toast text is the key string itself, not a separately looked-up message.
            showToast(key);
            return false;
        }
    }

    private void onCourseClick(View v) {
        VdsAgent.lambdaOnClick(v);
        presenter.openCourse();
    }

    private void onRecordClick(View v) {
        VdsAgent.lambdaOnClick(v);
        // Recording needs both cloud recording enabled and the class started; otherwise the click
        // only shows the unavailable toast.
        if (presenter.getCloudRecordStatus() && presenter.isClassStarted4()) {
            // The click goes through checkCooldown only when the record key exists and is still
            // locked, and checkCooldown then refuses it and reports a repeat. A ready or
            // never-used key records directly without starting a lockout, so the lockout is begun
            // only through retryRecord.
            if (cooldowns.get(getString(StringRes.RECORD_COOLDOWN_KEY)) != null && !cooldowns.get(getString(StringRes.RECORD_COOLDOWN_KEY)).get()) {
                if (checkCooldown(getString(StringRes.RECORD_COOLDOWN_KEY)))
                    presenter.startRecord();
            } else {
                presenter.startRecord();
            }
        } else {
            showToast(getString(StringRes.RECORD_UNAVAILABLE));
        }
    }

    private void onExitClick(View v) {
        VdsAgent.lambdaOnClick(v);
        presenter.exit();
    }

    private void onCancelClick(View v) {
        VdsAgent.lambdaOnClick(v);
        presenter.cancelAction();
    }

    private void onAnnouncementClose(View v) {
        VdsAgent.lambdaOnClick(v);
        // The marker is hidden locally right after the presenter call, so it disappears without
        // showAnnouncement being run again.
        presenter.closeAnnouncement();
        announcementIcon.setVisibility(View.GONE);
    }

    private void onToggleClick(View v) {
        VdsAgent.lambdaOnClick(v);
        // The tag holds the current state. A tag of "open" means the click turns chat off and
        // flips the tag to "close". Any other tag, including no tag at the start, turns chat on
        // and sets "open".
        if ("open".equals(toggleButton.getTag())) {//打开
            presenter.setChatEnabled(false);
            toggleButton.setTag("close");
            toggleButton.setImageResource(DrawableRes.TOGGLE_CLOSE);
        } else {//关闭
            toggleButton.setTag("open");
            toggleButton.setImageResource(DrawableRes.TOGGLE_OPEN);
            presenter.setChatEnabled(true);
        }
    }

    private void onRefreshClick(View v) {
        VdsAgent.lambdaOnClick(v);
        presenter.refreshRoom();
    }

    private void initData() {
        verifyPresenterState();

        // The record button is hidden when the presenter reports the live flag as set. With no
        // presenter yet, the button stays visible.
        if (presenter != null && presenter.isLiveStarted())
            recordButton.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        courseButton.setOnClickListener(this::onCourseClick);
        recordButton.setOnClickListener(this::onRecordClick);
        exitButton.setOnClickListener(this::onExitClick);
        backButton.setOnClickListener(this::onCancelClick);
        announceButton.setOnClickListener(this::onAnnouncementClose);
        toggleButton.setOnClickListener(this::onToggleClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    /**
     * markToggleClosed and markToggleOpen only change the tag and the icon and never call the
     * presenter, so they bring the button in line with a state set elsewhere. The tag they write
     * is what onToggleClick reads on the next click.
     */
    public void markToggleClosed() {
        toggleButton.setTag("close");
        toggleButton.setImageResource(DrawableRes.TOGGLE_CLOSE);
    }


    public void hideAnnouncementIcon() {
        announcementIcon.setVisibility(View.GONE);
    }

    /**
     * Stores the presenter twice: in the base class through setBasePresenter, and in the typed
     * field that the click handlers use.
     */
    public void bindPresenter(ControllerPresenter presenter) {
        setBasePresenter(presenter);
        this.presenter = presenter;
    }

    public void verifyPresenterState() {
        if (presenter != null && presenter.getRoomInfo() != null && presenter.getRoomInfo().roomInfo != null) {
            LiveConstants.RoomInfo roomInfo = presenter.getRoomInfo().roomInfo;
        }
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast throws ClassCastException for any presenter that is not a ControllerPresenter.
        bindPresenter((ControllerPresenter) presenter);
    }


    public void markToggleOpen() {
        toggleButton.setTag("open");
        toggleButton.setImageResource(DrawableRes.TOGGLE_OPEN);
    }

    /**
     * Shows the marker only when the announcement differs from the one stored for this room. The
     * fingerprint is the content followed by the link when a link exists; for example, content
     * "Class at 8" with link "a/b" gives "Class at 8a/b". That fingerprint is compared with the
     * preference stored under the presenter's room id. A null announcement or empty content hides
     * the marker.
     */
    public void showAnnouncement(IAnnouncementModel announcement) {
        if (announcement == null || TextUtils.isEmpty(announcement.getContent())) {
            announcementIcon.setVisibility(View.GONE);
            return;
        }

        String checkSum = announcement.getContent();
        if (!TextUtils.isEmpty(announcement.getLink())) {
            checkSum += announcement.getLink();
        }

        if (!checkSum.equals(PrefUtils.getStoredValue(getContext(), presenter.getRoomId2()))) {
            announcementIcon.setVisibility(View.VISIBLE);
        } else {
            announcementIcon.setVisibility(View.GONE);
        }
    }
}
