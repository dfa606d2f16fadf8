/*
 * Carries chat input actions from MessageInputView to the live room's chat and reporting services.
 * setInteractiveView must be called before the room-backed methods, since they reach the room
 * through it. After a send goes out, the view is told to dismiss.
 */
package com.baijiahulian.live.ui.interactive.chat.input;

import android.text.TextUtils;

import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.zenberix.livecore.context.LPConstants;

import java.util.ArrayList;
import java.util.List;

public class MessageInputPresenterImpl implements MessageInputPresenter {

    private MessageInputView view;
    private InteractiveRouter interactiveView;

    public MessageInputPresenterImpl(MessageInputView view) {
        this.view = view;
    }

    @Override
    public void loadMessages() {
        // Nulls in the default array are skipped; because getDefaultMessages returns null here,
        // the view receives an empty list.
        List<String> messageList = new ArrayList<>();
        String[] messages = getDefaultMessages();
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                if (messages[i] != null) {
                    messageList.add(messages[i]);
                }
            }
        }
        if (view != null) {
            view.showMessages(messageList);
        }
    }

    public void setInteractiveView(InteractiveRouter interactiveView) {
        this.interactiveView = interactiveView;
    }

    @Override
    public void sendEmoji(String key, String content, String url) {
        // A report is made only for emoji that carry a URL.
        if (!TextUtils.isEmpty(url)) {
            interactiveView.getLiveRoom().getHubbleManager().onClickReport("4273916690655232");
        }
        LiveRoomUtils.beforeSendMessage(interactiveView);
        interactiveView.getLiveRoom().getChatVM().sendEmojiMessage(key, content, url);
        view.dismissInput();
    }

    @Override
    public void reportClick(String hubbleId) {
        if (interactiveView != null) {
            interactiveView.getLiveRoom().getHubbleManager().onClickReport(hubbleId);
        }
    }

    @Override
    public boolean isTeacher() {
        // True only for the Teacher user type; every other type returns false.
        return interactiveView.getLiveRoom().getCurrentUser().type == LPConstants.LPUserType.Teacher;
    }

    @Override
    public void sendMessage(String content) {
        if (!TextUtils.isEmpty(content)) {
            LiveRoomUtils.beforeSendMessage(interactiveView);
            // "/dev" still goes through beforeSendMessage but is never sent, and the input stays
            // open.
            if (content.equals("/dev")) {
                return;
            }
            interactiveView.getLiveRoom().getChatVM().sendMessage(content);
            view.dismissInput();
        }
    }

    @Override
    public InteractiveRouter getInteractiveView() {
        return interactiveView;
    }

    @Override
    public void dismissInput() {
        // Calls the view's toggleEmojiPanel; it does not close the dialog.
        view.toggleEmojiPanel();
    }

    /**
     * Public and non-final, so a subclass can override it to supply quick replies.
     */
    public String[] getDefaultMessages() {
        return null;
    }
}
