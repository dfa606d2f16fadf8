/*
 * Bottom toolbar of the live room: it finds its views, shows a button set chosen by client type
 * and forbid state, and routes clicks to a BottomMenuPresenter given through setPresenter. The
 * expandable menu is driven by setMenuVisible. Opening it asks the presenter for shortcut replies,
 * which come back through showShortcutReplies, and a chosen reply is sent as a chat message before
 * refreshMenuState closes the menu again. A per-key 60-second gate in clickGuards limits repeated
 * record clicks. updateForbidState keeps whole-class and personal forbid flags so either can be
 * lifted without dropping the other.
 */
package com.baijiahulian.live.ui.bottomMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.utils.ToolItemUtils;
import com.baijiahulian.live.ui.utils.ToolbarHelper;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Observable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// 底部菜单
public class BottomMenuFragment extends BaseFragment implements BottomMenuView, View.OnClickListener {

    /**
     * Static, so the mute toggle state is shared by every instance of this fragment; true means
     * the next mute click shows the muted icon and passes true to presenter.setChatEnabled before
     * the value flips.
     */
    public static boolean chatEnabled = true;

    private BottomMenuPresenter presenter;

    /**
     * Reused by reportClick: it is cleared and refilled on each call, so the presenter receives
     * the same map instance every time.
     */
    private HashMap<String, String> reportParams = new HashMap<>();

    private ImageView recordButton;
    private ImageView gaotuButton;
    private ImageView refreshButton;
    private ImageView muteButton;
    private ImageView toolButton;
    private ImageView consultButton;
    private TextView forbidText;
    private ImageView expandIcon;

    private LinearLayout normalLayout;
    private LinearLayout forbiddenLayout;
    private LinearLayout toolContainer;
    private LinearLayout unusedLayout;
    private LinearLayout rankLayout;
    private LinearLayout foldButton;

    private RelativeLayout menuContainer;
    private RelativeLayout anchorView;

    private TextView speakButton;

    private ToolbarHelper toolbarHelper;

    /**
     * Set and cleared only by updateForbidState and kept apart, so lifting the whole-class forbid
     * still leaves the forbidden layout up while a personal forbid is on, and the reverse.
     */
    private boolean personalForbidden = false;
    private boolean allForbidden = false;

    /**
     * Keyed by the text that throttleClick also shows as its toast; a true guard means the key may
     * pass, and the RxJava timer, which by default fires on a computation thread, reopens it.
     */
    private Map<String, AtomicBoolean> clickGuards = new ConcurrentHashMap<>();

    // 60秒内同一个key只允许通过一次
    private boolean throttleClick(String key) {
        // The first call for a key creates an open guard, closes it and schedules it to reopen,
        // returning true. For example, key K clicked at 0 s returns true; clicked again at 20 s
        // the guard is still closed, so the repeat is reported through markRepeatClick, K itself
        // is shown as the toast and false is returned; at 61 s it passes again.
        if (!clickGuards.containsKey(key)) {
            clickGuards.put(key, new AtomicBoolean(true));
        }
        AtomicBoolean guard = clickGuards.get(key);
        if (guard.get()) {
            guard.set(false);
            // Observable.timer emits once after 60 seconds, and the subscriber then reopens this
            // key's guard.
            Observable.timer(60L, TimeUnit.SECONDS)
                    .subscribe(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            guard.set(true);
                        }
                    });
            return true;
        }

        if (presenter != null) {
            presenter.markRepeatClick();
        }

        showToast(key);
        return false;
    }

    /**
     * Sends an analytics click event with info_type and a time string, and does nothing until a
     * presenter is set; callers pass epoch milliseconds from Date.getTime() as the time.
     */
    private void reportClick(String infoType, String time) {
        if (reportParams == null || presenter == null)
            return;
        reportParams.clear();
        reportParams.put("info_type", infoType);
        reportParams.put("time", time);
        presenter.commonClickReport(reportParams);
    }

    /**
     * Applies ViewUtils2's press effect to the record, refresh and mute buttons, and is skipped
     * while no presenter is attached.
     */
    private void hideToolButtons() {
        if (presenter == null)
            return;
        ViewUtils2.applyPressEffect(recordButton);
        ViewUtils2.applyPressEffect(refreshButton);
        ViewUtils2.applyPressEffect(muteButton);
    }

    /**
     * Looks up every view by id, so rootView must already hold the layout containing these ids, or
     * the casts and listener calls fail. The presenter checks here cover the case where
     * setPresenter has not run yet, in which case updateButtonsByClient falls back to its non-Gsx
     * layout.
     */
    private void initView() {
        recordButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_record);
        gaotuButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_gaotu);
        refreshButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_refresh);
        toolButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_tool);
        consultButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_consult);
        speakButton = (TextView) rootView.findViewById(IdRes.bottom_menu_speak);
        muteButton = (ImageView) rootView.findViewById(IdRes.bottom_menu_mute);
        normalLayout = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_normal_layout);
        forbiddenLayout = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_forbidden_layout);
        unusedLayout = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_extra_layout);
        rankLayout = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_rank_layout);
        menuContainer = (RelativeLayout) rootView.findViewById(IdRes.bottom_menu_container);
        expandIcon = (ImageView) rootView.findViewById(IdRes.bottom_menu_expand_icon);
        toolContainer = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_tool_container);
        foldButton = (LinearLayout) rootView.findViewById(IdRes.bottom_menu_fold);
        forbidText = (TextView) rootView.findViewById(IdRes.bottom_menu_forbid_text);
        anchorView = (RelativeLayout) rootView.findViewById(IdRes.bottom_menu_anchor);
        // ToolbarHelper fills toolContainer with shortcut reply items; closing the menu empties
        // that container again.
        toolbarHelper = new ToolbarHelper(getActivity(), toolContainer);

        recordButton.setOnClickListener(this);
        gaotuButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        toolButton.setOnClickListener(this);
        consultButton.setOnClickListener(this);
        foldButton.setOnClickListener(this);
        rankLayout.setOnClickListener(this);

        updateButtonsByClient();

        hideToolButtons();

        // Tapping a shortcut reply sends its text as a chat message; the presenter then calls
        // refreshMenuState, which closes the menu because expandIcon is selected while the menu is
        // open.
        toolbarHelper.setOnToolItemListener(new ToolItemUtils.OnToolItemListener() {
            @Override
            public void onItemClick(String text) {
                if (presenter != null)
                    presenter.sendChatMessage(text);
                // 打点上报
                presenter.reportClick("4280139586758656");
            }
        });
        // When chat was switched off earlier (chatEnabled is static), a newly built view gets the
        // muted icon and the forbid-based layout back.
        if (presenter != null && !chatEnabled) {
            updateMuteButton();
        }
    }

    /**
     * The argument is the menu's current state, not the wanted one: false opens the menu and true
     * closes it. Callers pass expandIcon.isSelected(), so each call toggles; for example, with the
     * menu closed (icon not selected), refreshMenuState passes false and the menu opens with the
     * icon selected.
     */
    public void setMenuVisible(boolean visible) {
        if (!visible) {
            // 获取menu容器的布局参数
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
            // 设置新的左边距Margin
            layoutParams.leftMargin = anchorView.getLeft();
            // 重新设置布局参数
            menuContainer.setLayoutParams(layoutParams);
            // Aligned to anchorView's left edge above, the menu is then shown; each
            // VdsAgent.onSetViewVisibility call mirrors the visibility change for GrowingIO
            // tracking.
            menuContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(menuContainer, View.VISIBLE);
            expandIcon.setSelected(true);

            if (presenter != null) {
                // Opening asks for shortcut replies; the presenter returns them through
                // showShortcutReplies, which adds them to toolContainer.
                presenter.showShortcutReplies();
                // 打点上报
                presenter.reportClick("4280136763795456");
            }
        } else {
            // 清空工具列表
            toolContainer.removeAllViews();
            // Together with the clearing above, closing leaves toolContainer empty, so each
            // opening adds a fresh reply list instead of appending to the old one.
            menuContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(menuContainer, View.GONE);
            expandIcon.setSelected(false);
        }
    }

    /**
     * isForbidden tells whether a forbid was turned on or off, and isAll whether it is the
     * whole-class one or the personal one. Turning either on shows forbiddenLayout; turning one
     * off shows the normal layout only when the other flag is clear. For example, whole-class on
     * and then personal on ends with the personal text; whole-class then off keeps the forbidden
     * layout because personalForbidden is still true.
     */
    public void updateForbidState(Boolean isForbidden, boolean isAll) {
        if (isForbidden) {
            normalLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
            forbiddenLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
            // 禁言时 老师只点击全体禁言
            if (isAll) {
                forbidText.setText("全体暂时不能发言");
                allForbidden = true;
            }
            // 老师只点击个人禁言
            else {
                forbidText.setText("暂时不能发言");
                presenter.showTip("你已被禁言，务必遵守课堂纪律哦。");
                personalForbidden = true;
            }
            // 全体个人同时禁言
            if (allForbidden && personalForbidden) {
                forbidText.setText("暂时不能发言");
            }
            // 全体禁言打开 但个人未被禁言
            if (allForbidden && !personalForbidden) {
                presenter.showTip("老师开启了全体禁言，认真听讲吧~");
            }
        } else { // 禁言整体关闭
            if (isAll) {
                allForbidden = false;
                // 此时个人被禁言
                if (personalForbidden) {
                    normalLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
                    forbiddenLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
                    forbidText.setText("暂时不能发言");
                }
                // 此时个人未被禁言
                else {
                    normalLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
                    forbiddenLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.GONE);
                    presenter.showTip("老师关闭了全体禁言，快来发言吧~");
                }
            }
            // 关闭个人禁言
            else {
                personalForbidden = false;
                if (allForbidden) {
                    normalLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
                    forbiddenLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
                    forbidText.setText("全体暂时不能发言");
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
                    forbiddenLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.GONE);
                    presenter.showTip("老师关闭了禁言，可以发言啦~");
                }
            }
        }
    }

    /**
     * Runs throttleClick on the same key the record button checks, so this call closes the record
     * gate for 60 seconds, or shows the tip if it is already closed; the result is ignored.
     */
    public void onSpeakClick() {
        throttleClick(getString(StringRes.record_throttle_tip));
    }

    /**
     * The Gsx client gets the rank layout and the settings button, with the consult button only
     * when tools are enabled. Every other client, including the case with no presenter set, gets
     * the record and refresh buttons and a layout chosen by forbid state. The live-ended check
     * runs last, so it hides the record button after either branch.
     */
    public void updateButtonsByClient() {

        if (presenter != null) {
            recordButton.setVisibility(View.INVISIBLE);
        }

        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            normalLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
            rankLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rankLayout, View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            toolButton.setVisibility(View.VISIBLE);
            if (presenter != null && presenter.isToolEnabled()) {
                consultButton.setVisibility(View.VISIBLE);
            } else {
                consultButton.setVisibility(View.GONE);
            }

        } else {
            // 根据 禁言状体设置 正常和禁言布局
            if (presenter != null) {
                if (presenter.isForbidden() || presenter.isSelfForbidden()) {
                    forbiddenLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
                }
            }
            rankLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rankLayout, View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            toolButton.setVisibility(View.GONE);
            consultButton.setVisibility(View.GONE);
        }

        if(presenter!=null&&presenter.isLiveEnded()){
            recordButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新静音按钮状态
     */
    public void updateMuteButton() {
        // 根据 禁言状体设置 正常和禁言布局
        if (presenter.isForbidden() || presenter.isSelfForbidden()) {
            // Needs a presenter, since it has no null check; initView calls it only with one set.
            // It shows the forbid-based layout and sets the muted tag, from which
            // ViewUtils2.getIconRes picks the icon, with icon_mute passed alongside.
            forbiddenLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
        }
        muteButton.setTag(getContext().getResources().getString(StringRes.mute_tag_muted));
        muteButton.setImageResource(ViewUtils2.getIconRes(muteButton
                .getTag(), DrawableRes.icon_mute));
    }

    @Override
    public void setPresenter(BottomMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showShortcutReplies(List<String> list) {
        // Each reply becomes one item in toolContainer; a null list would throw, and
        // BottomMenuPresenterImpl always passes a non-null list.
        for (String reply : list) {
            if (this.toolbarHelper != null) {
                this.toolbarHelper.addItem(reply);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_bottom_menu;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    @Override
    public void refreshMenuState(){
        // Toggles the menu, because setMenuVisible takes the current state; the presenter calls
        // this after a shortcut reply is sent.
        setMenuVisible(expandIcon.isSelected());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Tracking is notified before the presenter check, so the click is recorded even when
        // nothing else happens.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (presenter == null) {
            return;
        }
        // 录课
        if (id == IdRes.bottom_menu_record) {
            // Recording needs cloud recording support and a started class. With no guard yet, or
            // an open one, recording starts directly. Only a guard closed by an earlier
            // throttleClick on the record tip key, such as from onSpeakClick, routes the click
            // through throttleClick, which then returns false and shows the tip instead.
            if (this.presenter.getCloudRecordStatus() && this.presenter.isClassStarted2()) {
                if (clickGuards.get(getString(StringRes.record_throttle_tip)) != null &&
                        !clickGuards.get(getString(StringRes.record_throttle_tip)).get()) {
                    if (throttleClick(getString(StringRes.record_throttle_tip))) {
                        this.presenter.startRecord();
                    }
                } else { //第一次可以直接允许
                    this.presenter.startRecord();
                }
            } else {
                String tip = getString(StringRes.record_unavailable_tip);
                showToast(tip);
            }
        }
        // 跳转到高途页面
        else if (id == IdRes.bottom_menu_gaotu) {
            presenter.openGaotuPage("gaotuketang");
        }
        // 刷新
        else if (id == IdRes.bottom_menu_refresh) {
            presenter.refreshRoom();

            // 打点上报:点击刷新按钮
            reportClick("170", String.valueOf(new Date().getTime()));
        }
        // 语音
        else if (id == IdRes.bottom_menu_speak) {
            if (presenter.isLiveRunning()) {
                // Speak mode opens only while the live is running and neither forbid applies; a
                // forbidden click returns here and leaves the menu as it is.
                Boolean status = presenter.isForbidden() || presenter.isSelfForbidden();
                if (status) {
                    return;
                }
                presenter.openSpeakMode();
            }
        }
        // 静音
        else if (id == IdRes.bottom_menu_mute) {

            // Both branches redo the forbid layout and then swap the mute icon: true shows the
            // muted icon and reports the click, false shows the unmuted icon.
            if (chatEnabled) {
                // 根据 禁言状态设置 正常和禁言布局
                if (presenter.isForbidden() || presenter.isSelfForbidden()) {
                    forbiddenLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
                }
                muteButton.setTag(getContext().getResources().getString(StringRes.mute_tag_muted));

                // 打点上报:点击底部工具栏静音按钮
                reportClick("176", String.valueOf(new Date().getTime()));

                muteButton.setImageResource(ViewUtils2.getIconRes(muteButton
                        .getTag(), DrawableRes.icon_mute));
            } else {// 开启语音
                // 根据 禁言状态设置 正常和禁言布局
                if (presenter.isForbidden() || presenter.isSelfForbidden()) {
                    forbiddenLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(forbiddenLayout, View.VISIBLE);
                    normalLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.GONE);
                } else {
                    normalLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(normalLayout, View.VISIBLE);
                }
                muteButton.setTag(getContext().getResources().getString(StringRes.mute_tag_unmuted));
                muteButton.setImageResource(ViewUtils2.getIconRes(muteButton
                        .getTag(), DrawableRes.icon_unmute));
            }

            // The presenter gets the value from before the flip; for example, starting from true,
            // setChatEnabled(true) is sent and chatEnabled becomes false, so the next click takes
            // the unmute branch.
            presenter.setChatEnabled(chatEnabled);
            chatEnabled = !chatEnabled;

        }
        // 设置 跳转到设置界面
        else if (id == IdRes.bottom_menu_tool) {
            presenter.openSettings();
        }
        // 跳转到咨询iframe页面
        else if (id == IdRes.bottom_menu_consult) {
            presenter.openConsultIframe("iframe_operation_consultation");
        }
        // 跳转到排名页面
        else if (id == IdRes.bottom_menu_rank_layout) {
            presenter.openRankIframe("iframe_operation_rank");
        }
        // 折叠展开
        else if (id == IdRes.bottom_menu_fold) {
            // Fold toggles the menu, but while any forbid applies it only closes it; the early
            // return skips the closing call at the end.
            if (presenter.isForbidden() || presenter.isSelfForbidden()) {
                // 禁言菜单不折叠
                setMenuVisible(true);
            } else {
                setMenuVisible(expandIcon.isSelected());
            }
            return;
        }

        // Every click that reaches here, including an unknown id, ends by closing the menu.
        setMenuVisible(true);
    }
}
