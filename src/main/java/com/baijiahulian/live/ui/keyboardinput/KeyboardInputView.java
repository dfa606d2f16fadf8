/*
 * Marker view type that ties the keyboard dialog to its presenter.
 */
package com.baijiahulian.live.ui.keyboardinput;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface KeyboardInputView extends BaseView<KeyboardInputPresenter> {

}
