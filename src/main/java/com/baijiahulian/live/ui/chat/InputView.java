/*
 * Declares the chat input view's callbacks for showing shortcut replies, hiding the keyboard and
 * handling the input action.
 */
package com.baijiahulian.live.ui.chat;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

import java.util.List;

public interface InputView extends BaseView<InputPresenter> {

    void showShortcutReplies(List<String> data);

    void hideKeyboard();

    void onInputAction();
}
