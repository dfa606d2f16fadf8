/*
 * Debug panel that shows which video codec the teacher's stream uses, with its label filled in by
 * the presenter through updateVideoCodec.
 */
package com.baijiahulian.live.ui.debug;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.zenberix.livecore.context.LPConstants;

public class DebugFragment extends BaseFragment implements DebugView {
    @Override
    public void setPresenter(DebugPresenter presenter) {
        super.setBasePresenter(presenter);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_debug;
    }

    @Override
    public void updateVideoCodec(LPConstants.LPVideoCodec videoCodec) {
        // Any codec other than H265, null included, is shown as H264.
        if (videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265) {
            query.id(IdRes.debug_video_codec).text("H265");
        } else {
            query.id(IdRes.debug_video_codec).text("H264");
        }
    }
}
