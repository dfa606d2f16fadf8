/*
 * Player-side video frame that forwards pause, resume and snapshot requests to whichever holder
 * view is attached. Each request is routed according to the holder's concrete class. A snapshot
 * callback is adapted to OnSnapshotFinishListener. Holders of any other type make these calls do
 * nothing.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ixtavan.wenzaizhibo.liveplayer.ViEAndroidSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;
import com.zenberix.livecore.listener.OnSnapshotListener;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

public class LPPlayerView extends LPBaseVideoView{

    public LPPlayerView(Context context) {
        super(context);
    }

    public void onPause() {
        if (holderView instanceof LPXStreamVideoViews) {
            ((LPXStreamVideoViews) holderView).onPause();
        }
    }

    public void onResume() {
        if (holderView instanceof LPXStreamVideoViews) {
            ((LPXStreamVideoViews) holderView).onResume();
        }
    }

    /**
     * If the holder matches neither type, or is null, the listener is never called. A null
     * listener is allowed and simply gets no result.
     */
    public void takeSnapshot(final OnSnapshotFinishListener listener) {
        if (holderView instanceof ViEAndroidSurfaceView) {
            OnSnapshotRenderOverListener onSnapshotRenderOverListener = new OnSnapshotRenderOverListener() {
                @Override
                public void onRenderOver(Bitmap bitmap) {
                    if (listener != null) {
                        listener.onFinish(bitmap);
                    }
                }
            };
            ((ViEAndroidSurfaceView) holderView).takeSnapShot(0, 0, onSnapshotRenderOverListener);
        } else if (holderView instanceof LPXStreamVideoViews) {
            OnSnapshotListener onSnapshotListener = new OnSnapshotListener() {
                @Override
                public void onFinish(Bitmap bitmap) {
                    if (listener != null) {
                        listener.onFinish(bitmap);
                    }
                }
            };
            ((LPXStreamVideoViews) holderView).takeSnapShot(onSnapshotListener);
        }
    }

}
