/*
 * Contract between the chat input dialog and the live room: sending text and emoji, quick replies,
 * teacher check, click reporting and the emoji toggle.
 */
package com.baijiahulian.live.ui.interactive.chat.input;

import com.baijiahulian.live.ui.base.BasePresenter;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;

public interface MessageInputPresenter extends BasePresenter {
    InteractiveRouter getInteractiveView();

    void dismissInput();

    void sendMessage(String content);

    boolean isTeacher();

    void reportClick(String hubbleId);

    void sendEmoji(String content, String key, String url);

    void loadMessages();
}
