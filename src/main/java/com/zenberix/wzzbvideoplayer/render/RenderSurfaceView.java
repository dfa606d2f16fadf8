/*
 * Plugs a SurfaceView into the render contract. Surface lifecycle events from its SurfaceHolder
 * are forwarded to the single registered IRenderCallback, each wrapped in a fresh Holder that can
 * attach a player to that surface. Updates to size, sample ratio and aspect mode are stored in a
 * RenderMeasure and trigger a relayout, and onMeasure applies the result. release() only drops the
 * callback, so later surface events go nowhere.
 */
package com.zenberix.wzzbvideoplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenberix.wzzbvideoplayer.player.IPlayer;

/**
 * A SurfaceView render: its holder is given to the player once the surface exists.
 */
public class RenderSurfaceView extends SurfaceView implements IRender {
    private final RenderMeasure measure = new RenderMeasure();
    private IRenderCallback renderCallback;

    public RenderSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (renderCallback != null) {
                    // The size passed is the view's current size, because surfaceCreated supplies
                    // none of its own.
                    renderCallback.onSurfaceCreated(new Holder(holder), getWidth(), getHeight());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (renderCallback != null) {
                    renderCallback.onSurfaceChanged(new Holder(holder), format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (renderCallback != null) {
                    renderCallback.onSurfaceDestroy(new Holder(holder));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size replaces the parent's, so the view shrinks to the chosen ratio inside
        // its bounds.
        measure.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.getMeasureWidth(), measure.getMeasureHeight());
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        renderCallback = callback;
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        measure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measure.setVideoSize(videoWidth, videoHeight);
        if (videoWidth > 0 && videoHeight > 0) {
            // Fixing the holder size makes the surface buffer match the video and leaves scaling
            // to the view size. With a zero size the buffer size is left as it was.
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    /**
     * A SurfaceView's pixels can't be read back; the snapshot is taken from a TextureView render.
     */
    @Override
    public Bitmap takeSnapshot() {
        return null;
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void release() {
        renderCallback = null;
    }

    /**
     * A new Holder is built for each surface event, so callers should not expect the same instance
     * across events. bindPlayer hands the wrapped SurfaceHolder to the player's setDisplay and
     * does nothing when the player or the holder is null.
     */
    private static class Holder implements IRenderHolder {
        private final SurfaceHolder surfaceHolder;

        Holder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindPlayer(IPlayer player) {
            if (player != null && surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
        }
    }
}
