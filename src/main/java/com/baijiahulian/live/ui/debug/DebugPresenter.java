/*
 * Presenter contract for the debug panel; it adds nothing to the base presenter.
 */
package com.baijiahulian.live.ui.debug;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface DebugPresenter extends BasePresenter {
}
