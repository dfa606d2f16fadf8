/*
 * Lets a caller take a snapshot of whichever surface the recorder view holds, adapting that
 * surface's own callback to one finish listener.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;

import com.ixtavan.wenzaizhibo.liveplayer.CameraGLSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;
import com.zenberix.livecore.listener.OnSnapshotListener;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

public class LPRecorderView extends LPBaseVideoView {

    public LPRecorderView(Context context) {
        super(context);
    }

    /**
     * Handles camera preview and stream snapshot surfaces; with any other holder the listener is
     * never called. A null listener still takes the snapshot but drops the bitmap.
     */
    public void takeSnapshot(OnSnapshotFinishListener listener) {
        if (holderView instanceof CameraGLSurfaceView) {
            OnSnapshotRenderOverListener renderOverListener = bitmap -> {
                if (listener != null) {
                    listener.onFinish(bitmap);
                }
            };
            ((CameraGLSurfaceView) holderView).takeSnapShot(renderOverListener);
        } else if (holderView instanceof LPXStreamSnapView) {
            OnSnapshotListener snapshotListener = bitmap -> {
                if (listener != null) {
                    listener.onFinish(bitmap);
                }
            };
            ((LPXStreamSnapView) holderView).takeSnapShot(LPXStreamSnapView.SnapShotType.FULL, snapshotListener);
        }
    }

}
