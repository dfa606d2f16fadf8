/*
 * Callbacks the presenter makes into the bottom menu: filling shortcut replies and toggling the
 * menu.
 */
package com.baijiahulian.live.ui.bottomMenu;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

import java.util.List;

public interface BottomMenuView extends BaseView<BottomMenuPresenter> {

    void showShortcutReplies(List<String> strings);

    void refreshMenuState();
}
