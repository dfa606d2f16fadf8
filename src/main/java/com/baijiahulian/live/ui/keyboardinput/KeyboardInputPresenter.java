/*
 * Presenter contract for the keyboard dialog: it forwards the entered text together with its input
 * type.
 */
package com.baijiahulian.live.ui.keyboardinput;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.context.LPConstants;

interface KeyboardInputPresenter extends BasePresenter {
    void sendInput(String message, LPConstants.InputType type);
}
