/*
 * Contract between the player and a drawing view: the render reports its surface lifecycle through
 * IRenderCallback with a holder, and the holder attaches the player to that surface.
 */
package com.zenberix.wzzbvideoplayer.render;

import android.graphics.Bitmap;
import android.view.View;

import com.zenberix.wzzbvideoplayer.player.IPlayer;

/**
 * A view the player draws into (a SurfaceView or a TextureView).
 */
public interface IRender {

    interface IRenderHolder {
        void bindPlayer(IPlayer player);
    }

    interface IRenderCallback {
        void onSurfaceCreated(IRenderHolder holder, int width, int height);

        void onSurfaceChanged(IRenderHolder holder, int format, int width, int height);

        void onSurfaceDestroy(IRenderHolder holder);
    }

    void setRenderCallback(IRenderCallback callback);

    void updateAspectRatio(AspectRatio aspectRatio);

    void updateVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    /**
     * May return null when the view's pixels cannot be read, as the SurfaceView render does.
     */
    Bitmap takeSnapshot();

    View getRenderView();

    void release();
}
