/*
 * Drives the bottom action bar shown while a chat session is in multi-select mode, inflating it
 * into a container found in the session's root view. show builds the bar and decides which buttons
 * appear and how they are spaced, using the session type and the user's team role. Each button
 * reads the checked messages from the adapter, drops the ones its action cannot handle, and then
 * either opens a forward-type dialog or revokes the messages through the container's proxy.
 * Successful actions, a returned forward result and the back key all leave multi-select through
 * onBackPressed.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.alibaba.android.arouter.launcher.ARouter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances hold no selection of their own; every click reads the current checked state from the
 * adapter.
 */
public class MoreSelectBottomView {
    private static final String TAG = "MoreSelectBottomView";
    /**
     * Request code used when opening the conversation picker; onActivityResult only reacts to this
     * code, and only with RESULT_OK.
     */
    public static final int REQUEST_CODE_FORWARD = 0x1003;

    /**
     * Host layout taken from the root view; show and hide replace or empty its children.
     */
    private FrameLayout parent;
    private View contentView;
    private Context context;
    private Container container;
    private MsgAdapter adapter;
    private RecyclerView messageListView;
    private Handler uiHandler;

    private LinearLayout more_select_forwarding_L;
    private LinearLayout more_select_withdraw_L;
    private LinearLayout more_select_force_withdraw_L;

    /**
     * Drives both the team-role check and the service-account or self-chat case in init.
     */
    private SessionTypeEnum sessionType;

    /**
     * context is the container's activity; it is later cast to Activity for navigation and to
     * TeamMessageActivity for team sessions.
     */
    public MoreSelectBottomView(Container container, View rootView, MsgAdapter adapter, SessionTypeEnum sessionTypeEnum) {
        this.container = container;
        this.context = container.activity;
        this.adapter = adapter;
        parent = rootView.findViewById(R.id.nim_more_select_message_bottom_layout_container);
        this.sessionType = sessionTypeEnum;
    }

    /**
     * Inflates a fresh bar on each call and lays out one, two or three equal-width buttons, each
     * assumed to be 60dp wide.
     */
    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.nim_more_select_message_bottom_layout, null);
        more_select_layout_root = contentView.findViewById(R.id.more_select_layout_root);
        more_select_layout_root.setVisibility(View.VISIBLE);

        more_select_forwarding_L = contentView.findViewById(R.id.more_select_forwarding_L);
        more_select_withdraw_L = contentView.findViewById(R.id.more_select_withdraw_L);
        more_select_force_withdraw_L = contentView.findViewById(R.id.more_select_force_withdraw_L);
        // The cast is reached only after judgeIsLord has confirmed the context is a
        // TeamMessageActivity, because && short-circuits.
        if (judgeIsLord() && !MessageHelper.isAllMembersTeam(((TeamMessageActivity) context).getTeam().getId())) {
            //管理员
            int totalSpace = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(60) * 3);
            // Margins add up to 2A + 4D = 4A, so the outer edges and the two inner gaps (D + D)
            // are all about A. Example: at 1080px wide and 180px per button, total is 540, A is
            // 135, D is 67, and the inner gaps are 134.
            int spaceA = totalSpace / 4;
            int spaceD = spaceA / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) more_select_forwarding_L.getLayoutParams();
            layoutParams.leftMargin = spaceA;
            layoutParams.rightMargin = spaceD;
            more_select_forwarding_L.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) more_select_withdraw_L.getLayoutParams();
            layoutParams1.leftMargin = spaceD;
            layoutParams1.rightMargin = spaceD;
            more_select_withdraw_L.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) more_select_force_withdraw_L.getLayoutParams();
            layoutParams2.leftMargin = spaceD;
            layoutParams2.rightMargin = spaceA;
            more_select_force_withdraw_L.setLayoutParams(layoutParams2);
            more_select_force_withdraw_L.setVisibility(View.VISIBLE);
        } else {
            // The user info is cast to SessionListBean, so the provider is expected to return that
            // type for this account.
            SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(container.account);
            if (sessionType == SessionTypeEnum.P2P && userInfo != null && (userInfo.isServiceNum() || TextUtils.equals(container.account, NimUIKit.getAccount()))) {
                //服务号会话，或与自己的会话，只保留转发
                int totalSpace = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(60) * 1);
                // A single visible button with equal left and right margins of half the free width
                // sits centred. Example: 1080 - 180 = 900, so each margin is 450.
                int spaceA = totalSpace / 2;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) more_select_forwarding_L.getLayoutParams();
                layoutParams.leftMargin = spaceA;
                layoutParams.rightMargin = spaceA;
                more_select_forwarding_L.setLayoutParams(layoutParams);
                more_select_force_withdraw_L.setVisibility(View.GONE);
                more_select_withdraw_L.setVisibility(View.GONE);
            } else {
                //普通成员
                more_select_force_withdraw_L.setVisibility(View.GONE);
                // Two buttons: margins A + D + D + A = 3A, which spreads the free width evenly.
                // Example: 1080 - 360 = 720, A is 240, D is 120, and the middle gap is 240.
                int totalSpace = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(60) * 2);
                int spaceA = totalSpace / 3;
                int spaceD = spaceA / 2;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) more_select_forwarding_L.getLayoutParams();
                layoutParams.leftMargin = spaceA;
                layoutParams.rightMargin = spaceD;
                more_select_forwarding_L.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) more_select_withdraw_L.getLayoutParams();
                layoutParams1.leftMargin = spaceD;
                layoutParams1.rightMargin = spaceA;
                more_select_withdraw_L.setLayoutParams(layoutParams1);
            }
        }
    }

    //判断是否是管理员，或群主
    private boolean judgeIsLord() {
        // Returns false for any non-team session or any context that is not a TeamMessageActivity,
        // so a manager or owner check runs only inside team chats.
        boolean result = false;
        if (sessionType == SessionTypeEnum.Team && context instanceof TeamMessageActivity) {
            TeamMessageActivity teamMessageActivity = (TeamMessageActivity) context;
            String tid = teamMessageActivity.getTeam().getId();
            if (TeamHelper.isTeamManager(tid, NimUIKit.getAccount()) || TeamHelper.isTeamOwner(tid, NimUIKit.getAccount())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Assigned in init and made visible there each time the bar is rebuilt.
     */
    private RelativeLayout more_select_layout_root;

    /**
     * Must run after init, since it binds to the views that init has just inflated.
     */
    private void setListener() {
        more_select_forwarding_L.setOnClickListener(forwardEventListener);
        more_select_withdraw_L.setOnClickListener(revokeEventListener);
        more_select_force_withdraw_L.setOnClickListener(forceRevokeEventListener);
    }

    /**
     * 合并转发和逐条转发的dialog
     */
    private void showForwardBottomDialog(Context context, List<IMMessage> messageList) {
        // Bottom sheet listing the forward types; both options open the same picker route and
        // differ only in the isMergeForward flag.
        Dialog dialogBottomBehavior = new Dialog(context, R.style.dialog_default_style);
        View dialogContentView = LayoutInflater.from(context).inflate(R.layout.message_more_select_forward_type_bottom_dialog, null);
        TextView totalSelectMessageCount = dialogContentView.findViewById(R.id.totalSelectMessageCount);
        // Shows how many messages remain after filtering, not how many were checked.
        totalSelectMessageCount.setText(String.format(context.getResources().getString(R.string.message_more_select_count),messageList.size()));
        //逐条转发
        dialogContentView.findViewById(R.id.forward_one_by_one).setOnClickListener(v -> {
            dialogBottomBehavior.dismiss();
            // Copies the list into a new ArrayList so it can be passed as a Serializable through
            // the router.
            List<IMMessage> newList = new ArrayList<>();
            newList.addAll(messageList);
            ARouter.getInstance()
                    .build("/contact/select/conversation")
                    .withSerializable("selectMessageList", (ArrayList<IMMessage>) newList)
                    .withBoolean("isMergeForward", false)
                    .withBoolean("isSingleForward", false)
                    .navigation((Activity) context, REQUEST_CODE_FORWARD);
        });
        //合并转发
        dialogContentView.findViewById(R.id.merge_forward).setOnClickListener(v -> {
            // Same as one-by-one forwarding, except isMergeForward is true.
            dialogBottomBehavior.dismiss();
            List<IMMessage> newList = new ArrayList<>();
            newList.addAll(messageList);
            ARouter.getInstance()
                    .build("/contact/select/conversation")
                    .withSerializable("selectMessageList", (ArrayList<IMMessage>) newList)
                    .withBoolean("isMergeForward", true)
                    .withBoolean("isSingleForward", false)
                    .navigation((Activity) context, REQUEST_CODE_FORWARD);
        });
        //取消
        dialogContentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialogBottomBehavior.dismiss());

        dialogBottomBehavior.setContentView(dialogContentView);

        // Anchors the dialog to the bottom edge at full screen width.
        Window window = dialogBottomBehavior.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = context.getResources().getDisplayMetrics().widthPixels;
        //自适应 height
        dialogContentView.measure(0, 0);
        // measure(0, 0) passes an unspecified spec for both sides, so the height is the content's
        // natural height and the window wraps it.
        attributes.height = dialogContentView.getMeasuredHeight();
        window.setAttributes(attributes);
        dialogBottomBehavior.show();
    }

    //转发
    private View.OnClickListener forwardEventListener = new View.OnClickListener() {
        // Forwards the checked messages, dropping those rejected by the global forward filter.
        @Override
        public void onClick(View v) {
            List<IMMessage> selectedMessages = MessageHelper.getInstance().getCheckedItems(adapter.getData());
            // More than 99 checked messages rejects the whole action before any filtering.
            if (selectedMessages.size() > 99) {
                ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
                return;
            }
            boolean containsFilter = false;
            Iterator<IMMessage> iterator = selectedMessages.iterator();
            while (iterator.hasNext()) {
                // Removes in place through the iterator so the list can be changed safely while it
                // is walked.
                if (NimUIKitImpl.getMsgForwardFilter().shouldIgnore(iterator.next())) {
                    iterator.remove();
                    containsFilter = true;
                }
            }
            // If the filter removed every message, nothing is forwarded and only a reselect hint
            // is shown.
            if (selectedMessages.isEmpty()) {
                ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
                return;
            }
            // A partial removal still proceeds, but first tells the user that some messages were
            // left out.
            if (containsFilter) {
                ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
            }
            showForwardBottomDialog(MoreSelectBottomView.this.context, selectedMessages);
        }
    };

    //普通撤回
    private View.OnClickListener revokeEventListener = new View.OnClickListener() {
        // Ordinary revoke: keeps only outgoing, unfailed messages that are still within the revoke
        // time window.
        @Override
        public void onClick(View v) {
            // Stops before reading the selection when offline, so nothing is removed or revoked.
            if (!NetUtil.INSTANCE.isConnected()) {
                ToastUtils.showToast("消息撤回失败，请重试");
                return;
            }
            List<IMMessage> selectedMessages = MessageHelper.getInstance().getCheckedItems(adapter.getData());
            if (selectedMessages.size() > 99) {
                ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
                return;
            }
            Iterator<IMMessage> iterator = selectedMessages.iterator();
            boolean containsOverTime = false;
            boolean containsFilter = false;
            while (iterator.hasNext()) {
                IMMessage item = iterator.next();
                // A message is kept only if all three checks pass. Example: an incoming message is
                // removed and counted as filtered, and also as over-time if its time check fails.
                if (item.getDirect() != MsgDirectionEnum.In && item.getStatus() != MsgStatusEnum.fail &&
                        MessageHelper.checkTimeRevoke(item)) continue;
                //超过可撤回时间的消息
                if (!MessageHelper.checkTimeRevoke(item)) {
                    // Set only for messages that failed the time check; these are also counted as
                    // filtered on the next lines.
                    containsOverTime = true;
                }
                iterator.remove();
                containsFilter = true;
            }

            if (selectedMessages.isEmpty()) {
                ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
                return;
            }

            // The over-time notice takes precedence, so at most one toast is shown even if both
            // kinds of message were removed.
            if (containsOverTime) {
                ToastUtils.showToast(context, context.getString(R.string.revoke_over_time));
            } else if (containsFilter) {
                ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
            }

            // Each message gets its own revoke request, and the bar exits multi-select at once
            // without waiting for the results.
            for (IMMessage message : selectedMessages) {
                container.proxy.revokeMessage(message);
            }
            onBackPressed();
        }
    };

    //强制撤回，过滤掉发送失败的消息
    private View.OnClickListener forceRevokeEventListener = new View.OnClickListener() {
        // Force revoke for managers and owners: ignores direction and time limits and drops only
        // messages whose send failed.
        @Override
        public void onClick(View v) {
            if (!NetUtil.INSTANCE.isConnected()) {
                ToastUtils.showToast(context.getString(R.string.contact_net_error));
                return;
            }
            List<IMMessage> selectedMessages = MessageHelper.getInstance().getCheckedItems(adapter.getData());
            if (selectedMessages.size() > 99) {
                ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
                return;
            }
            Iterator<IMMessage> iterator = selectedMessages.iterator();
            boolean containsFilter = false;
            while (iterator.hasNext()) {
                IMMessage item = iterator.next();
                // Failed messages never reached the server, so they are removed and reported as
                // filtered.
                if (item.getStatus() == MsgStatusEnum.fail) {
                    iterator.remove();
                    containsFilter = true;
                }
            }

            if (selectedMessages.isEmpty()) {
                ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
                return;
            }

            if (containsFilter) {
                ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
            }

            // Revokes each remaining message, including incoming ones from other members, then
            // leaves multi-select.
            for (IMMessage message : selectedMessages) {
                container.proxy.forceRevokeMessage(message);
            }
            onBackPressed();
        }
    };

    // 是否处理并拦截BackPressed事件
    public boolean onBackPressed() {
        // Returns true only when multi-select was active, so the caller can consume the back
        // event; otherwise nothing changes and false lets normal back handling run.
        if (adapter.getIsMoreSelectPattern()) {
            container.proxy.setIsMoreSelect(false);
            adapter.clearMessageCheckStatus();
            return true;
        }
        return false;
    }

    /**
     * Results are ignored unless resultCode is RESULT_OK, so a cancelled picker keeps the current
     * selection.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_FORWARD:
                // After a successful forward, multi-select is left as back leaves it.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // 隐藏view并清空内容
    public void hide() {
        // The bar's views are not kept, so the next show inflates a new bar and binds new
        // listeners.
        parent.removeAllViews();
    }

    public void show() {
        // Rebuilds the bar so the visible buttons match the current session and role each time it
        // is shown.
        init();
        setListener();
        // Clears the host first so it never holds more than one bar at a time.
        parent.removeAllViews();
        parent.addView(contentView);
    }
}
