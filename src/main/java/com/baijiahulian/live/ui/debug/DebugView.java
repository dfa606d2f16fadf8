/*
 * View contract the debug presenter calls to show the teacher stream's video codec.
 */
package com.baijiahulian.live.ui.debug;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

public interface DebugView extends BaseView<DebugPresenter> {

    void updateVideoCodec(LPConstants.LPVideoCodec videoCodec);


}
