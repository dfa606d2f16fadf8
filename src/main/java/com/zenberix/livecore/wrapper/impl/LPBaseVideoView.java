/*
 * Hosts a single rendering view (the holder) inside a black FrameLayout and controls how its
 * SurfaceView is stacked. Callers pick a preferred view type. They then hand in the actual holder
 * through setHolderView, which re-parents it as the bottom child. The media-overlay flag is kept
 * in a field, so it is applied both to the current holder and to any holder set later. getViewType
 * reports the type of the holder actually attached, not the requested one.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.util.LPSurfaceViewUtil;

abstract class LPBaseVideoView extends FrameLayout {
    /**
     * Only stored and returned here; the default is Fill.
     */
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fill;
    /**
     * Remembered so that setHolderView can reapply it to a holder attached after the flag was set.
     */
    private boolean zOrderMediaOverlay = false;

    View holderView;
    LPConstants.LPVideoViewType viewType = LPConstants.LPVideoViewType.TEXTURE_VIEW;

    public LPBaseVideoView(Context context) {
        this(context, null);
    }

    public LPBaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LPBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
    }

    public LPConstants.LPAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    View getHolderView() {
        return holderView;
    }

    LPConstants.LPVideoViewType getPreferredViewType() {
        return viewType;
    }

    /**
     * Once a holder exists, its real class wins over the preference: a SurfaceView holder yields
     * SURFACE_VIEW even when viewType says TEXTURE_VIEW.
     */
    public LPConstants.LPVideoViewType getViewType() {
        if (holderView == null) {
            return viewType;
        } else {
            return LPSurfaceViewUtil.isSurfaceView(holderView) ?
                    LPConstants.LPVideoViewType.SURFACE_VIEW : LPConstants.LPVideoViewType.TEXTURE_VIEW;
        }
    }

    /**
     * Only drops the reference; the view stays among this layout's children.
     */
    void release() {
        holderView = null;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * holderView must be non-null, since its parent is read first. A view that is already a child
     * here is removed and re-added at index 0.
     */
    void setHolderView(View holderView) {
        if (holderView.getParent() != null &&
                holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holderView.getParent()).removeView(holderView);
        }

        // Detaches the previous holder from whatever parent it is in, so two holders never stack
        // in this frame.
        if (this.holderView != null &&
                this.holderView.getParent() != null &&
                this.holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.holderView.getParent()).removeView(this.holderView);
        }

        this.holderView = holderView;

        if (LPSurfaceViewUtil.isSurfaceView(holderView)) {
            LPSurfaceViewUtil.getFirstSurfaceView(this.holderView)
                    .setZOrderMediaOverlay(zOrderMediaOverlay);
        }
        // Index 0 places the holder beneath any other children, such as overlays, and MATCH_PARENT
        // makes it fill the frame.
        addView(this.holderView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewType(LPConstants.LPVideoViewType viewType) {
        this.viewType = viewType;
    }

    public void setZOrderMediaOverlay(boolean isZOrderMediaOverlay) {
        // The check uses the preferred type, so the stored flag is left unchanged when
        // TEXTURE_VIEW was requested.
        if (LPConstants.LPVideoViewType.TEXTURE_VIEW == viewType) return;
        zOrderMediaOverlay = isZOrderMediaOverlay;
        int index = indexOfChild(holderView);
        // With no holder attached here (including a null holder), only the flag is stored; it
        // takes effect on the next setHolderView.
        if (index == -1) return;
        if (zOrderMediaOverlay) {
            // Android applies a SurfaceView's layering when its surface is attached, so the holder
            // is detached, flagged, and re-added at the same index. For example, a holder at index
            // 0 returns to index 0.
            removeView(holderView);
            SurfaceView view = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
            if (view != null) {
                view.setZOrderMediaOverlay(true);
            }
            if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
                holderView.invalidate();
            }
            addView(holderView, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            removeView(holderView);
            SurfaceView view = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
            if (view != null) {
                view.setZOrderMediaOverlay(false);
            }
            if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
                holderView.invalidate();
            }
            addView(holderView, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        // Unlike the overlay flag, this is not remembered and affects only the current holder's
        // first SurfaceView.
        SurfaceView view = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
        if (view != null) {
            view.setZOrderOnTop(onTop);
        }
        if (holderView != null && ViewCompat.isAttachedToWindow(holderView)) {
            holderView.invalidate();
        }
    }
}
