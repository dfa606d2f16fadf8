/*
 * Runs one chat session on a shared Container that it builds from its arguments and passes to the
 * list panel, the input panel and the top and bottom bars. The panels call back through the
 * ModuleProxy methods here to send messages, add them to the list and switch modes. Setup happens
 * in onActivityCreated in a fixed order: read the arguments, wire the views, then fill the title.
 * The fragment observes incoming messages, and read receipts when enabled, until onDestroy.
 * Outgoing messages get reply, push and ack settings before going to MessageSender, or are stored
 * locally as failed.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.demo.session.action.AckMessageAction;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.uikit.business.session.actions.AudioCallAction;
import com.netease.nim.demo.session.action.RedPacketAction;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.VideoCallAction;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.VoicePlayPatternModule;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;
import com.netease.nim.uikit.business.session.module.list.ForwardPatternTopView;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nim.uikit.business.session.module.list.MoreSelectBottomView;
import com.netease.nim.uikit.business.session.module.list.VoicePatternTopView;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: the message list, the input bar and the title; it sends what the panels build, receives
 * the session's messages and read receipts, and switches multi-select on and off. Subclasses give
 * the title, the panels and the "+" actions of their kind of chat.
 */
public abstract class MessageFragment extends TFragment implements ModuleProxy, VoicePlayPatternModule, OnInputEditTextLineCountChangedListener {

    /**
     * Chat account and kind, read from the "account" and "type" arguments in parseIntent.
     */
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected View rootView;
    protected Container container;
    protected SessionCustomization customization;

    protected InputPanel inputPanel;
    protected MessageListPanelExBase messageListPanel;
    protected VoicePatternTopView voicePatternTopView;
    protected ForwardPatternTopView forwardPatternTopView;
    protected MoreSelectBottomView moreSelectBottomView;
    protected AitManager aitManager;

    protected TextView tvName;
    protected ImageView moreImageView;
    protected ImageView backImageView;

    /** Title of the chat (name and the chat kind's labels). */
    protected abstract void inflateTitleLayout(FrameLayout titleContainer);

    /** The settings screen of the chat (the "more" button). */
    protected abstract void startDetailActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass title goes into the title frame as soon as the layout exists.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        inflateTitleLayout(rootView.findViewById(R.id.message_title_framelayout));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: parseIntent builds the panels, initView finds tvName, and initData writes
        // into tvName.
        parseIntent();
        initView();
        initData();
    }

    private void parseIntent() {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        sessionId = arguments.getString("account");
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        customization = (SessionCustomization) arguments.getSerializable("customization");
        IMMessage anchor = (IMMessage) arguments.getSerializable("anchor");

        // One container is shared by every panel made below, with this fragment as their proxy.
        container = new Container((BaseActivity) getActivity(), sessionId, sessionType, this, true);
        container.setVoicePlayPatternModule(this);
        // An existing list panel is reloaded at the new anchor instead of being rebuilt; the input
        // panel is handled the same way below.
        if (messageListPanel == null) {
            messageListPanel = createMessageListPanel(container, anchor);
        } else {
            messageListPanel.reload(anchor);
        }
        if (inputPanel == null) {
            inputPanel = createInputPanel(container);
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        voicePatternTopView = new VoicePatternTopView(container, rootView);
        forwardPatternTopView = new ForwardPatternTopView(container, rootView);
        // Needs the list panel's adapter, so it must come after the list panel exists.
        moreSelectBottomView = new MoreSelectBottomView(container, rootView, messageListPanel.getAdapter(), sessionType);
        moreSelectBottomView.hide();
        // Must follow input panel creation, since it attaches a text watcher to the input panel.
        initAitManager();
        inputPanel.setAi(aitManager);
        // Robot mode is on when the session account is a known robot.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);
        inputPanel.setLineCountChangedListener(this);
        registerObservers(true);
        // A customization's background, if any, is applied to the list.
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    private void initAitManager() {
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            // Team members can be mentioned only in team sessions with that option on; otherwise
            // the manager gets null as the team id.
            aitManager = new AitManager(getContext(), options.aitTeamMember && sessionType == SessionTypeEnum.Team ? sessionId : null, options.aitIMRobot);
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
    }

    protected void initView() {
        tvName = rootView.findViewById(R.id.message_middle_title_name);
        moreImageView = rootView.findViewById(R.id.moreImageView);
        backImageView = rootView.findViewById(R.id.backImageView);
        // The title's back button goes through the activity, so multi-select and panel collapsing
        // are handled as for the hardware back key.
        backImageView.setOnClickListener(v -> requireActivity().onBackPressed());
        // The more button opens the subclass's chat settings screen.
        moreImageView.setOnClickListener(v -> startDetailActivity());
        View at = rootView.findViewById(R.id.message_rb_at);
        // The @ button appends "@" to the input text.
        at.setOnClickListener(v -> inputPanel.appandReeditText("@"));
    }

    protected void initData() {
        // One-to-one chats use the user's name when the provider has it; teams and unknown users
        // fall back to UserInfoHelper's title.
        UserInfo info = sessionType == SessionTypeEnum.P2P ? com.netease.nim.uikit.api.NimUIKit.getUserInfoProvider().getUserInfo(sessionId) : null;
        if (info != null) {
            tvName.setText(info.getName());
        } else {
            tvName.setText(com.netease.nim.uikit.business.uinfo.UserInfoHelper.getUserTitleName(sessionId, sessionType));
        }
    }

    /**
     * Subclasses override these two factories to supply other panels.
     */
    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {
        return new MessageListPanelEx(container, rootView, anchor, false, 0);
    }

    protected InputPanel createInputPanel(Container container) {
        return new InputPanel(container, rootView, getActionList());
    }

    protected List<BaseAction> getActionList() {
        // List order: the built-in actions, then the ack action for teams only, then any
        // customization actions appended last.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new FileAction(sessionId));
        actions.add(new CaptureAction());
        actions.add(new AudioCallAction());
        actions.add(new VideoCallAction());
        actions.add(new RedPacketAction());
        if (sessionType == SessionTypeEnum.Team) {
            actions.add(new AckMessageAction());
        }
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    // ---------- life cycle ----------

    @Override
    public void onResume() {
        super.onResume();
        inputPanel.onResume();
        messageListPanel.onResume();
        // Marks this session as the one being viewed for the SDK; onPause sets it back to none.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        // Volume keys then adjust the music stream, which voice playback in media mode uses.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
        // Unregisters the same observers that parseIntent registered.
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
        if (aitManager != null) {
            aitManager.reset();
        }
    }

    public boolean onBackPressed() {
        // Back is consumed in turn by multi-select, then by collapsing the input panel, then by
        // the list; false lets the activity handle it.
        if (moreSelectBottomView != null && moreSelectBottomView.onBackPressed()) {
            return true;
        }
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    // ---------- observers ----------

    protected final Observer<List<IMMessage>> incomingMessageObserver = this::onMessageIncoming;

    private void onMessageIncoming(List<IMMessage> messages) {
        // Empty or null batches are ignored.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        messageListPanel.onIncomingMessage(messages);
        // sendReceipt is called only after the list has taken the new messages.
        messageListPanel.sendReceipt();
    }

    private final Observer<List<MessageReceipt>> messageReceiptObserver = this::receiveReceipt;

    /** The peer has read up to a time: the list marks the messages read. */
    private void receiveReceipt(List<MessageReceipt> receipts) {
        for (MessageReceipt receipt : receipts) {
            // Only receipts for this session update the list.
            if (sessionId != null && sessionId.equals(receipt.getSessionId())) {
                messageListPanel.receiveReceipt(receipt.getTime());
            }
        }
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        // The receipt observer is registered only when the options enable receipts, and
        // unregistered under the same check.
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    // ---------- ModuleProxy ----------

    @Override
    public boolean sendMessage(IMMessage message, boolean forceSend) {
        // A message the customization rejects is neither sent nor stored, and false tells the
        // caller.
        if (!isAllowSendMessage(message)) {
            return false;
        }
        // While replying, the replied message is set as this message's thread option.
        if (inputPanel.isReplyState() && inputPanel.getReplyMessage() != null) {
            message.setThreadOption(inputPanel.getReplyMessage());
        }
        // The message is sent only when online and the size check returns false. Otherwise it is
        // stored locally as failed, and true is still returned, so callers add it to the list.
        if (NetUtil.INSTANCE.isConnected() && !MessageHelper.checkFileIMMessageSizeLimit(getActivity(), message, true, sessionId)) {
            MessageHelper.appendTeamMemberPush(message);
            MessageHelper.appendPushConfig(message);
            appendCustomConfig(message);
            MessageSender.getInstance().sendMessage(message, forceSend);
            // Reply state ends only after a real send.
            inputPanel.clearReplyMessage();
        } else {
            saveFailMessageToLocal(message);
        }
        return true;
    }

    private void appendCustomConfig(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        // A message without a config gets a new one so the flags can be set.
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // The sender's nickname is left out of the push for every sent message.
        config.enablePushNick = false;
        if (sessionType == SessionTypeEnum.Team) {
            // Team messages request read acknowledgements.
            message.setMsgAck();
        }
        message.setConfig(config);
    }

    private void saveFailMessageToLocal(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // A failed message stored locally does not raise the unread count.
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.fail);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }

    @Override
    public void sendTipsMessage(String content) {
        // A tip is only saved locally as successful, never sent, and is then announced to list
        // panels through the helper.
        IMMessage message = MessageBuilder.createTipMessage(sessionId, sessionType);
        message.setContent(content);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
        MessageListPanelHelper.getInstance().notifyAddMessage(message);
    }

    @Override
    public boolean sendMessageAndAddToPanel(IMMessage message) {
        // The message is added to the list only when sendMessage returns true, which includes
        // offline failures saved locally.
        boolean sent = sendMessage(message, false);
        if (sent) {
            addToPanel(message);
        }
        return sent;
    }

    @Override
    public void addToPanel(IMMessage message) {
        // Adds an already sent message to the list without sending it.
        messageListPanel.onMsgSend(message);
    }

    @Override
    public void revokeMessage(IMMessage message) {
        // Both revoke paths are left to the list panel.
        messageListPanel.revokeMessage(message);
    }

    @Override
    public void forceRevokeMessage(IMMessage message) {
        messageListPanel.forceRevokeMessage(message);
    }

    @Override
    public void onInputPanelExpand() {
        // Scrolls to the latest message whenever the input area grows or changes line count.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void onLintCountChanged() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long presses on rows are disabled while a voice message is being recorded.
        return !inputPanel.isRecording();
    }

    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        // Without a customization, every message is allowed.
        return customization == null || customization.isAllowSendMessage(message);
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        // Acts only with mentions enabled and the list in session mode; the message is expected to
        // carry a RobotAttachment.
        if (aitManager == null || !messageListPanel.isSessionMode()) {
            return;
        }
        RobotAttachment attachment = (RobotAttachment) message.getAttachment();
        UserInfo userInfo = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
        if (userInfo != null) {
            // The robot is inserted as a mention at the current cursor position.
            aitManager.insertAitRobot(userInfo.getAccount(), userInfo.getName(), inputPanel.getEditSelectionStart());
        }
    }

    @Override
    public void setReplyMessage(IMMessage message) {
        inputPanel.setReplyMsgLayout(message);
    }

    /** Multi-select: the bottom bar of actions replaces the input bar. */
    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        // The adapter switches its rows to selection mode, and the input panel folds away while
        // selecting.
        messageListPanel.getAdapter().setIsMoreSelectPattern(isMoreSelect);
        inputPanel.unExpandMode(isMoreSelect);
        if (isMoreSelect) {
            moreSelectBottomView.show();
        } else {
            moreSelectBottomView.hide();
            // Leaving multi-select clears any checked messages.
            messageListPanel.getAdapter().clearMessageCheckStatus();
        }
    }

    @Override
    public void setVoicePlayPattern(boolean show, boolean isEarphoneMode) {
        if (show) {
            hideTeamPointView();
            voicePatternTopView.show(isEarphoneMode);
            // The notice hides itself after 2000 ms by calling this method again with show false.
            getHandler().postDelayed(() -> setVoicePlayPattern(false, false), 2000);
        } else {
            voicePatternTopView.hide();
            restoreTeamPointView();
        }
    }

    /** The team banner goes while another notice shows at the top, and comes back after. */
    public void hideTeamPointView() {
    }

    /**
     * Both hooks are empty here; subclasses can override them.
     */
    public void restoreTeamPointView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the mention manager, the list, the input panel and the
        // multi-select bar, in that order.
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }
        messageListPanel.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
        if (moreSelectBottomView != null) {
            moreSelectBottomView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
