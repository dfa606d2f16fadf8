/*
 * Dialog side of chat input: emoji toggle, quick-reply list and dismissal.
 */
package com.baijiahulian.live.ui.interactive.chat.input;

import java.util.List;

public interface MessageInputView {
    void toggleEmojiPanel();

    void showMessages(List<String> messages);

    void dismissInput();
}
