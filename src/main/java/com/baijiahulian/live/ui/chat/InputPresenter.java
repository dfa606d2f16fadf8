/*
 * Declares the chat input's presenter: sending plain text or text with one metadata key and value,
 * clearing input, hiding the keyboard, showing a hint and reporting the forbid state.
 */
package com.baijiahulian.live.ui.chat;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface InputPresenter extends BasePresenter {

    void sendMessage(String message);

    void sendWithMeta(String message, String metaKey, String metaValue);

    void clearInput();

    void hideKeyboard();

    void showInputHint(String hint);

    boolean isForbidden();
}
