/*
 * Marker view contract for the draw board; it declares nothing beyond its base.
 */
package com.baijiahulian.live.ui.drawboard;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface DrawBoardView extends BaseView<DrawBoardPresenter> {

}
