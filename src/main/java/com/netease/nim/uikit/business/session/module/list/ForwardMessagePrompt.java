/*
 * Forwards chat messages to each recipient chosen in a forward event, either one by one or merged
 * into a single combined message, followed by an optional text note per recipient.
 * onSendForwardMessage unpacks the event and passes recipients and messages to processForward. For
 * each recipient, processForward maps the contact type to an SDK session type, expands
 * service-number messages into link messages through updateImmessageList, and sends through
 * doForwardMessage. Every send goes through the container's proxy, and only when its proxySend
 * flag is set.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.common.provider.ConversationService;
import com.ixtavan.ei.library.utils.StringUtil;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.MultiRetweetMsgCreatorFactory;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.alibaba.android.arouter.launcher.ARouter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ForwardMessagePrompt {

    /**
     * Supplies the proxySend flag and the proxy that performs every send in this class.
     */
    private final Container container;

    public ForwardMessagePrompt(Container container, MessageListPanelExBase messageListPanel) {
        this.container = container;
    }

    /**
     * 发送转发消息
     */
    private void doForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        // Builds the forward copy, marks it with the forward local extension, clears thread and
        // push options when a thread option is present, and clears the quick-comment extension. If
        // proxySend is false, the message is built but not sent.
        IMMessage imMessage = MessageBuilder.createForwardMessage(message, sessionId, sessionType);
        MessageHelper.setMessageForwardLocalExtension(imMessage);
        if (imMessage.getThreadOption() != null) {
            imMessage.setThreadOption(null);
            imMessage.setMemberPushOption(null);//消息推送配置
        }
        MessageHelper.cleanQuickCommentLocalExtension(imMessage);
        if (container.proxySend) {
            container.proxy.sendMessageAndAddToPanel(imMessage);
        }
    }

    private void processForward(List<RecentPersonBean> list, List<IMMessage> msgList, String boardMsg, boolean isMergeForward) {
        for (RecentPersonBean personBean : list) {
            String sessionId = personBean.getContactId();
            // Stays null for any contact type other than P2P or Team, and that null is passed on
            // to the senders unchanged.
            SessionTypeEnum type = null;
            if (personBean.getType() == RecentType.P2P) {
                type = SessionTypeEnum.P2P;
            }
            if (personBean.getType() == RecentType.Team) {
                type = SessionTypeEnum.Team;
            }
            if (isMergeForward) {
                // updateImmessageList runs again for each recipient, so service-number messages
                // are expanded into fresh copies every time.
                sendMergeMessage(updateImmessageList(msgList), sessionId, type);
            } else {
                for (IMMessage msg : updateImmessageList(msgList)) {
                    doForwardMessage(msg, personBean.getContactId(), type);
                }
            }
            // Each recipient gets the note after their forward is started. The note is skipped
            // when empty.
            sendBoardMessage(boardMsg, sessionId, type);
        }
    }

    private void sendBoardMessage(String boardMsg, String sessionId, SessionTypeEnum type) {
        // A note that StringUtil.isEmpty reports as empty sends nothing.
        if (StringUtil.isEmpty(boardMsg)) {
            return;
        }
        IMMessage imMessage = MessageBuilder.createTextMessage(sessionId, type, boardMsg);
        if (container.proxySend) {
            container.proxy.sendMessageAndAddToPanel(imMessage);
        }
    }


    /**
     * 发送合并的消息
     */
    private void sendMergeMessage(List<IMMessage> msgList, String sessionId, SessionTypeEnum type) {
        // The merged message is forwarded only from onFinished. The failure and exception
        // callbacks do nothing, so that recipient gets no merged message.
        MultiRetweetMsgCreatorFactory.createMsg(msgList, true, new CreateMessageCallback() {
            @Override
            public void onFinished(IMMessage message) {
                doForwardMessage(message, sessionId, type);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Returns a new list in the original order. Ordinary messages pass through as-is. Each
     * service-number message is replaced by one custom link message per entry, or dropped if it
     * has no entries. Example: [text, service message with 3 entries, image] gives 5 messages.
     */
    public static List<IMMessage> updateImmessageList(List<IMMessage> list) {
        List<IMMessage> linkDataList = new ArrayList<>();
        for (IMMessage mainImmessabe : list) {
            if (MessageHelper.isServiceNumIMMessage(mainImmessabe)) {
                ServiceNumAttachment serviceNumAttachment = (ServiceNumAttachment) (mainImmessabe.getAttachment());
                ArrayList<ServiceNumMessageBean.PicturesMessageBean> entryList = serviceNumAttachment.getServiceNumMessageBean().getEntryList();
                if (entryList.size() > 0) {
                    for (ServiceNumMessageBean.PicturesMessageBean bean : entryList) {
                        LinkAttachment linkAttachment = new LinkAttachment(bean);
                        IMMessage copyMsg = MessageBuilder.createCustomMessage(mainImmessabe.getSessionId(), mainImmessabe.getSessionType(), linkAttachment);
                        try {
                            // Any primitive long field declared on the copy's own class whose
                            // value equals the copy's creation time is overwritten with the
                            // original's time. This makes the link message carry the original
                            // timestamp. Superclass fields are not visited.
                            long time = copyMsg.getTime();
                            for (Field f : copyMsg.getClass().getDeclaredFields()) {
                                f.setAccessible(true);
                                //判断当前字段是否为Long类型
                                String typeName = f.getType().getName(); //获取字段类型名字
                                if ("long".equals(typeName)) {
                                    long aLong = f.getLong(copyMsg);
                                    if (aLong == time) {
                                        f.set(copyMsg, mainImmessabe.getTime());
                                    }
                                }
                            }
                            // The sender is set to the original's session id, and status and
                            // direction are copied, so the link message is placed like the message
                            // it replaces.
                            copyMsg.setFromAccount(mainImmessabe.getSessionId());
                            copyMsg.setStatus(mainImmessabe.getStatus());
                            copyMsg.setDirect(mainImmessabe.getDirect());
                            linkDataList.add(copyMsg);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                linkDataList.add(mainImmessabe);
            }
        }
        return linkDataList;
    }

    public void onSendForwardMessage(SendForwardMessagesEvent event) {
        // These casts require the event to hold ArrayList instances.
        ArrayList<RecentPersonBean> forwardContactIfs = (ArrayList<RecentPersonBean>) event.getForwardContactIfs();
        ArrayList<IMMessage> forwardMessages = (ArrayList<IMMessage>) event.getForwardMessages();
        boolean isMergeForward = event.isMergeForward();
        String boardMessage = event.getBoardMessage();

        // If either list is null, nothing is forwarded, but the selection below is still cleared.
        if (forwardContactIfs != null && forwardMessages != null) {
            processForward(forwardContactIfs, forwardMessages, boardMessage, isMergeForward);
        }
        // The routed conversation service's selection is cleared after every event.
        ConversationService conversationService = (ConversationService) ARouter.getInstance().build("/contact/forward/selected").navigation();
        conversationService.clear();
    }
}
