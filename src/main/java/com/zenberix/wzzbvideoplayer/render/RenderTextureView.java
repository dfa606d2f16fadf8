/*
 * Implements IRender on a TextureView. Surface events from the view's listener go to an optional
 * IRenderCallback, each wrapped in a Holder, and a Holder's bindPlayer wraps the texture in a
 * Surface and hands it to a player. Video size, aspect ratio and sample aspect ratio are collected
 * in a RenderMeasure, which onMeasure reads. With take-over on, the first SurfaceTexture is kept
 * and put back on the view whenever a new one becomes available. The kept texture and the last
 * bound Surface are shared between the listener, Holder and release(), which frees both.
 */
package com.zenberix.wzzbvideoplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zenberix.wzzbvideoplayer.player.IPlayer;

/**
 * A TextureView render. With setTakeOverSurfaceTexture(true) it keeps its SurfaceTexture across
 * detach and re-attach, so the player keeps drawing into the same surface.
 */
public class RenderTextureView extends TextureView implements IRender {
    /**
     * Written by the three update methods and read in onMeasure; each setter calls requestLayout
     * so the new value takes effect on the next measure pass.
     */
    private final RenderMeasure measure = new RenderMeasure();
    private IRenderCallback renderCallback;
    private boolean takeOverSurfaceTexture;
    /**
     * The texture handed to onSurfaceCreated. It is replaced by each new texture unless take-over
     * is on and one is already kept.
     */
    private SurfaceTexture ownSurfaceTexture;
    /**
     * The Surface most recently given to a player; a Holder releases it when it binds a new one,
     * and release() frees it.
     */
    private Surface boundSurface;

    public RenderTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Taking over while the view offers a different texture, the kept one is put back
                // on the view, so a Surface built on it earlier still draws into what the view
                // shows.
                if (takeOverSurfaceTexture && ownSurfaceTexture != null && ownSurfaceTexture != surface) {
                    setSurfaceTexture(ownSurfaceTexture);
                } else {
                    // On first availability, or with take-over off, the offered texture becomes
                    // the kept one.
                    ownSurfaceTexture = surface;
                }
                if (renderCallback != null) {
                    // Either branch leaves ownSurfaceTexture as the texture now on the view, so
                    // the callback always gets that one.
                    renderCallback.onSurfaceCreated(new Holder(ownSurfaceTexture), width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (renderCallback != null) {
                    renderCallback.onSurfaceChanged(new Holder(surface), 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (renderCallback != null) {
                    renderCallback.onSurfaceDestroy(new Holder(surface));
                }
                // Returning false tells TextureView that the listener keeps the texture and the
                // view must not release it; this keeps the texture alive for the next attach when
                // take-over is on.
                return !takeOverSurfaceTexture;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Read only inside the listener's available and destroyed callbacks, so it must be set before
     * the texture is destroyed for the texture to be kept.
     */
    public void setTakeOverSurfaceTexture(boolean takeOver) {
        takeOverSurfaceTexture = takeOver;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes entirely from RenderMeasure; the measure specs are passed through and
        // super.onMeasure is not called.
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
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    /**
     * The current frame; when the view has no frame yet (nothing drawn), a blank bitmap of its size.
     */
    @Override
    public Bitmap takeSnapshot() {
        // getBitmap is only tried once the view has a texture, and a null result is handled the
        // same way as no texture.
        Bitmap bitmap = isAvailable() ? getBitmap() : null;
        if (bitmap == null) {
            // Before layout, width and height are 0. The blank bitmap then falls back to 16 by 9
            // pixels, because createBitmap needs positive sizes.
            int w = getWidth() > 0 ? getWidth() : 16;
            int h = getHeight() > 0 ? getHeight() : 9;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void release() {
        // The callback is cleared first, so later listener events no longer reach it. The kept
        // texture is released even when take-over is on.
        renderCallback = null;
        if (ownSurfaceTexture != null) {
            ownSurfaceTexture.release();
            ownSurfaceTexture = null;
        }
        if (boundSurface != null) {
            boundSurface.release();
            boundSurface = null;
        }
    }

    /**
     * Captures the texture at the time of the event, so bindPlayer uses that texture even if
     * ownSurfaceTexture changes later.
     */
    private class Holder implements IRenderHolder {
        private final SurfaceTexture surfaceTexture;

        Holder(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void bindPlayer(IPlayer player) {
            // With a null player or texture nothing happens, and the previous boundSurface stays
            // in place.
            if (player != null && surfaceTexture != null) {
                Surface old = boundSurface;
                boundSurface = new Surface(surfaceTexture);
                // The player gets the new Surface before the old one is released, so it never
                // holds a released Surface in between.
                player.setSurface(boundSurface);
                if (old != null) {
                    old.release();
                }
            }
        }
    }
}
