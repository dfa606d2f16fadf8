/*
 * Runs a thread-reply chat screen. It reads the session, customization, anchor and thread root
 * message from its arguments, then builds a Container, a message list panel and an input panel
 * around them, and serves as their ModuleProxy. onActivityCreated must run parseIntent before
 * initView because initView reads the session type and id. Each outgoing message first passes
 * setReplayOption, which attaches a thread option; it is then sent, or stored locally as failed.
 * Incoming messages arrive through an SDK observer that is registered in parseIntent and removed
 * in onDestroy.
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

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.VoicePlayPatternModule;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;
import com.netease.nim.uikit.business.session.module.list.ForwardPatternTopView;
import com.netease.nim.uikit.business.session.module.list.ReplyWallMessageListPanelEx;
import com.netease.nim.uikit.business.session.module.list.VoicePatternTopView;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息收发模块
 */
public class ReplyWallMessageFragment extends TFragment implements ModuleProxy, VoicePlayPatternModule, View.OnClickListener, OnInputEditTextLineCountChangedListener {
    /**
     * Tag used for this fragment's log lines.
     */
    private static final String TAG = "ReplyWallMessageFragment";

    // context
    protected String sessionId; // p2p对方Account或者群id

    /**
     * Read from the "type" argument; it decides team-only behaviour such as the @ button and
     * team-member mentions.
     */
    protected SessionTypeEnum sessionType;

    private IMMessage threadMsg; // 被回复的主消息

    protected View rootView;

    // module
    protected ReplyWallInputPanel inputPanel;

    /**
     * Created on the first parseIntent. A later run only reloads it with the new anchor.
     */
    protected ReplyWallMessageListPanelEx messageListPanel;

    protected VoicePatternTopView voicePatternTopView;

    protected ForwardPatternTopView forwardPatternTopView;

    protected Container container;

    protected SessionCustomization customization;

    protected AitManager aitManager;

    /**
     * Bound in initView; onClick compares the clicked view against this reference.
     */
    public ImageView backImageView;
    private void initData() {
    }

    /**
     * ***************************** life cycle *******************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        FrameLayout flTitle = rootView.findViewById(R.id.message_title_framelayout);
        // The reply-wall title goes into the shared layout's title frame.
        LayoutInflater.from(getContext()).inflate(R.layout.message_replywall_title_layout, flTitle);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parseIntent();
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both panels resume first. The SDK is then told which session is on screen.
        inputPanel.onResume();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        // While this screen is in front, the volume keys control the music stream.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC); // 默认使用music
    }

    @Override
    public void onPause() {
        super.onPause();
        // Message notifications are turned back on whenever the screen leaves the foreground.
        MessageHelper.enableMsgNotification(true);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(aitManager);
        messageListPanel.onDestroy();
        // Removes the same observer instance that parseIntent registered.
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
        if (aitManager != null) {
            aitManager.reset();
        }
    }

    /**
     * ****************************** 初始化 ********************************
     */

    private void parseIntent() {
        Bundle arguments = getArguments();
        // Missing arguments or a missing customization show a toast and finish the host before any
        // panel is built.
        if (arguments == null) {
            ToastUtils.showFailImageToast("参数错误");
            requireActivity().finish();
            return;
        }
        customization = (SessionCustomization) arguments.getSerializable("customization");
        if (customization == null) {
            ToastUtils.showFailImageToast("参数错误");
            requireActivity().finish();
            return;
        }

        sessionId = arguments.getString("account");
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        // The anchor is only passed on to the list panel, on creation or reload.
        IMMessage anchor = (IMMessage) arguments.getSerializable("anchor");

        threadMsg = (IMMessage) arguments.getSerializable("threadMsg");
        // The host activity must be a BaseActivity, or this cast throws.
        container = new Container((BaseActivity) getActivity(), sessionId, sessionType, this, true);
        container.setVoicePlayPatternModule(this);
        if (messageListPanel == null) {
            messageListPanel = createMessageListPanel(container, anchor, threadMsg);
        } else {
            // On reload only the anchor is passed; the thread message given at creation stays with
            // the panel.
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
        // Must run after inputPanel exists, because the mention manager hooks into it. When
        // mentions are disabled, setAi receives null.
        initAitManager();
        inputPanel.setAi(aitManager);
        // Robot mode is on only when the session id resolves to a robot.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);

        // Line-count changes come back through onLintCountChanged, which keeps the list scrolled
        // to the bottom.
        inputPanel.setLineCountChangedListener(this);

        registerObservers(true);

        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    private void initAitManager() {
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            // A team id is passed only for Team sessions with team-member mentions enabled;
            // otherwise null is passed.
            aitManager = new AitManager(getContext(), options.aitTeamMember && sessionType == SessionTypeEnum.Team ? sessionId : null, options.aitIMRobot);
            // The link runs both ways: the manager watches the input text, and the input panel
            // receives its text changes.
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
    }

    private void initView() {
        backImageView = rootView.findViewById(R.id.backImageView);
        // The @ button and its spacer appear only for team sessions that MessageHelper does not
        // report as all-members teams.
        if (sessionType == SessionTypeEnum.Team && !MessageHelper.isAllMembersTeam(sessionId)) {
            View view = rootView.findViewById(R.id.message_rb_at);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            View spaceView = rootView.findViewById(R.id.message_rb_at_space);
            spaceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(spaceView, View.VISIBLE);
        }
        if (backImageView!=null){
            backImageView.setOnClickListener(this);
        }
    }

    /**
     * ****************************** 注册/注销消息observer ********************************
     */
    public Observer<List<IMMessage>> incomingMessageObserver = (Observer<List<IMMessage>>) ReplyWallMessageFragment.this::onMessageIncoming;

    private void onMessageIncoming(List<IMMessage> messages) {
        // Empty or null batches are logged and dropped before they reach the panel.
        if (CommonUtil.isEmpty(messages)) {
            Blog.i(TAG, "onMessageIncoming,null");
            return;
        }
        messageListPanel.onIncomingMessage(messages);
        // Receipts are sent after the batch has been added to the list.
        messageListPanel.sendReceipt();
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * ****************************** 输入框监听 ********************************
     */

    public boolean onBackPressed() {
        // A back press is consumed first by collapsing the input panel, and only otherwise offered
        // to the list panel.
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    @Override
    public void onLintCountChanged() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are disabled while a voice recording is in progress.
        return !inputPanel.isRecording();
    }

    /**
     * ******************************* ModuleProxy  ******************************
     */

    @Override
    public boolean sendMessage(IMMessage message, boolean forceSend) {
        // When no valid thread option can be set, nothing is sent or stored, and false is
        // returned.
        if (!setReplayOption(message)) {
            ToastUtils.showToast(getString(R.string.message_reply_message_revoke_send_fails));
            return false;
        }
        // Sending needs a live connection and checkFileIMMessageSizeLimit returning false;
        // otherwise the message takes the local-failure branch.
        if (NetUtil.INSTANCE.isConnected() && !MessageHelper.checkFileIMMessageSizeLimit(getActivity(), message, true, sessionId)) {
            MessageHelper.appendTeamMemberPush(message);
            MessageHelper.appendPushConfig(message);
            // 增加自定义推送属性
            appendCustomConfig(message);
            // send message to server and save to db
            MessageSender.getInstance().sendMessage(message, forceSend);
            // Other listeners are told about the new message before the reply preview is cleared.
            MessageListPanelHelper.getInstance().notifyAddMessage(message);
            inputPanel.clearReplyMessage();
            return true;
        } else {
            // The offline or size-limited case still returns true, so sendMessageAndAddToPanel
            // adds the failed message to the list.
            saveFailMessageToLocal(message);
            return true;
        }
    }

    @Override
    public void sendTipsMessage(final String content) {
        // The tip is stored locally with success status and is never sent to the server.
        IMMessage message = MessageBuilder.createTipMessage(sessionId, sessionType);
        message.setContent(content);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }

    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {

    }

    @Override
    public void forceRevokeMessage(IMMessage message) {
        messageListPanel.forceRevokeMessage(message);
    }

    @Override
    public void revokeMessage(IMMessage message) {
        messageListPanel.revokeMessage(message);
    }

    @Override
    public boolean sendMessageAndAddToPanel(IMMessage message) {
        // send message to server and save to db
        boolean flag = sendMessage(message, false);
        // Only a true result adds the message to the panel, and that includes the locally saved
        // failed message.
        if (flag) {
            addToPanel(message);
        }
        return flag;
    }

    @Override
    public void addToPanel(IMMessage message) {
        messageListPanel.onMsgSend(message);
    }

    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        return customization.isAllowSendMessage(message);
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        if (aitManager == null) {
            return;
        }
        // In session mode the footer belongs to a robot message, so the attachment is cast to
        // RobotAttachment and the robot is inserted as a mention at the cursor.
        if (messageListPanel.isSessionMode()) {
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            UserInfo userInfo = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
            aitManager.insertAitRobot(userInfo.getAccount(), userInfo.getName(), inputPanel.getEditSelectionStart());
        }
    }

    /**
     * Protected factory methods let subclasses supply other panels. The thread root goes to the
     * list panel here.
     */
    protected ReplyWallMessageListPanelEx createMessageListPanel(Container container, IMMessage anchor, IMMessage threadMsg) {
        return new ReplyWallMessageListPanelEx(container, rootView, anchor, threadMsg, false);
    }

    protected ReplyWallInputPanel createInputPanel(Container container) {
        return new ReplyWallInputPanel(container, rootView, getActionList());
    }

    protected List<BaseAction> getActionList() {
        // Capture and file actions always come first; any customization actions are appended after
        // them in their given order.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new CaptureAction());
        actions.add(new FileAction(sessionId));
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    /**
     * 是不是回复消息 , 消息是否撤回 , 设置自身为回复消息
     * 是否引用回复消息
     */
    private boolean setReplayOption(IMMessage message) {
        // Two paths. In reply state, the message quoted in the input panel becomes the thread
        // option, and a missing one fails. Otherwise the thread root is used, unless it is a tip
        // or the panel reports it revoked. Example: no reply state and a revoked root gives false,
        // so sendMessage shows the toast.
        if (inputPanel.isReplyState()) {//是否组建移除回复消息 删除回复状态
            boolean replyBlankMsg = inputPanel.getReplyMessage() != null;
            if (replyBlankMsg) {
                message.setThreadOption(inputPanel.getReplyMessage());
                return true;
            } else {
                return false;
            }
        } else {
            // 消息撤回引用消息返回当前 不用引用回复 或者消息撤回
            if (MsgTypeEnum.tip == threadMsg.getMsgType() || messageListPanel.isThreadMessageRevoke()) {
                return false;
            } else {
                message.setThreadOption(threadMsg);
                return true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded in order: mention manager (when present), then list panel, then
        // input panel.
        super.onActivityResult(requestCode, resultCode, data);
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }
        messageListPanel.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 追加自定义的推送属性
     *
     * @param message
     */
    private void appendCustomConfig(IMMessage message) {
        // An existing config is reused, or a new one is created, before the push-nick flag is
        // turned off.
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }

        config.enablePushNick = false;
        // Marks the message for acknowledgement, so it is sent with that flag.
        message.setMsgAck();
        message.setConfig(config);
    }

    /**
     * 发送消息失败存储到本地
     *
     * @param message
     */
    private void saveFailMessageToLocal(IMMessage message) {
        // Failed messages are stored with unread counting off and fail status, so they appear in
        // the list without raising the unread count.
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // 不计入未读数
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.fail);

        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }

    @Override
    public void setVoicePlayPattern(boolean show, boolean isEarphoneMode) {
        if (show) {
            voicePatternTopView.show(isEarphoneMode);
            // The earpiece hint hides itself after 2000 ms by calling this method again with show
            // set to false.
            getHandler().postDelayed(() -> setVoicePlayPattern(false, false), 2000); // 2秒后隐藏“听筒播放”
        } else {
            voicePatternTopView.hide();
        }
    }

    @Override
    public void setReplyMessage(IMMessage message) {
        // 设置对方消息预览消息状态
        inputPanel.setReplyMsgLayout(message);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to GrowingIO before it is handled.
        VdsAgent.onClick(this, v);
        if (v == backImageView){
            // The back icon goes through the activity's own back handling.
            requireActivity().onBackPressed();
        }
    }
}
