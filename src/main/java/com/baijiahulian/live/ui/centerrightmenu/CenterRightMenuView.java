/*
 * Marks the view side of the center-right menu, bound to its presenter through BaseView and adding
 * no methods.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface CenterRightMenuView extends BaseView<CenterRightMenuPresenter> {

}
