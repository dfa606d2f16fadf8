// Stand-in for the native live player library (com.ixtavan.wenzaizhibo.liveplayer, not to be had here): local camera preview view.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;

public class CameraGLSurfaceView extends GLSurfaceView {
    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    /** No camera frames under the stand-in: answers with a blank bitmap of the view's size. */
    public void takeSnapShot(OnSnapshotRenderOverListener listener) {
        if (listener != null) {
            listener.onRenderOver(Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888));
        }
    }
}
