/*
 * A FrameLayout that hosts one render view centred inside it, either a surface-view or a
 * texture-view IRender, and connects that render's surface to an IPlayer. setVideoPlayer must come
 * first: it stores the player and builds the render from the render type and aspect ratio read
 * from XML attributes. When the render reports a surface, the callback keeps the holder and binds
 * the player to it. Video size, sample aspect ratio and aspect ratio are cached in fields so that
 * a newly built render can be brought to the same state. Surface size changes go to an optional
 * listener.
 */
package com.zenberix.wzzbvideoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenberix.wzzbvideoplayer.R;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSizeChangedListener;
import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.zenberix.wzzbvideoplayer.player.IPlayer;
import com.zenberix.wzzbvideoplayer.render.AspectRatio;
import com.zenberix.wzzbvideoplayer.render.IRender;
import com.zenberix.wzzbvideoplayer.render.RenderSurfaceView;
import com.zenberix.wzzbvideoplayer.render.RenderTextureView;

public class ZenbeRixPlayerView extends FrameLayout {
    private static final String TAG = "ZenbeRixPlayerView";

    /**
     * The current render; each setRenderType call releases it and replaces it.
     */
    private IRender mRender;
    /**
     * The holder of the live surface. It is set on creation and cleared on destruction, so
     * bindRender does nothing while no surface exists.
     */
    private IRender.IRenderHolder mRenderHolder;
    private IPlayer internalPlayer;


    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoSarNum;
    private int mVideoSarDen;

    // 1: surface view, 0: texture view
    private int mRenderType  = 1;
    /**
     * Stored as an ordinal and turned back through AspectRatio.values(), so it must be a valid
     * index into that enum, including when it comes from XML.
     */
    private int mAspectRatio = AspectRatio.AspectRatio_16_9.ordinal();
    private OnVideoSizeChangedListener videoSizeChangedListener;


    public ZenbeRixPlayerView(Context context) {
        this(context, null);
    }

    public ZenbeRixPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null holder means no surface yet; the player is bound later from onSurfaceCreated.
     */
    private void bindRenderHolder(IRender.IRenderHolder renderHolder) {
        if (renderHolder != null) {
            renderHolder.bindPlayer(internalPlayer);
        }
    }

    /**
     * Builds the render with the stored type first, so the stored ratio then reaches that new
     * render.
     */
    private void init() {
        setRenderType(mRenderType);
        setAspectRatio(AspectRatio.values()[mAspectRatio]);
    }

    /**
     * Also drops the size listener, so after a render type switch the caller must register it
     * again to keep getting size callbacks.
     */
    private void releaseRender() {
        if (mRender != null) {
            mRender.release();
            mRender = null;
        }
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener = null;
        }
    }



    private IRender.IRenderCallback mRenderCallback = new IRender.IRenderCallback() {
        @Override
        public void onSurfaceCreated(IRender.IRenderHolder holder, int width, int height) {
            // The listener receives the surface's width and height, not the video's.
            BJLog.d(TAG, "onSurfaceCreated : width = " + width + ", height = " + height);
            mRenderHolder = holder;
            bindRenderHolder(mRenderHolder);
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceChanged(IRender.IRenderHolder holder, int format, int width, int height) {
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceDestroy(IRender.IRenderHolder holder) {
            // Only the holder reference is dropped; nothing here unbinds the player.
            BJLog.d(TAG, "onSurfaceDestroy...");
            mRenderHolder = null;
        }
    };

    /**
     * Binds the current player to the existing surface again, for example after a new player was
     * set; without a surface it does nothing.
     */
    public void bindRender() {
        bindRenderHolder(mRenderHolder);
    }

    int getVideoHeight() {
        return mVideoHeight;
    }

    int getVideoWidth() {
        return mVideoWidth;
    }



    /**
     * The values are cached so that setRenderType can apply them again to a render it builds
     * later.
     */
    public void onVideoSizeChange(int width, int height, int videoSarNum, int videoSarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;

        if (mRender != null) {
            mRender.updateVideoSize(width, height);
            mRender.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        }
    }

    /**
     * A null ratio leaves the stored ordinal unchanged but is still passed on to the render.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio != null) {
            mAspectRatio = aspectRatio.ordinal();
        }
        if (mRender != null) {
            mRender.updateAspectRatio(aspectRatio);
        }
    }

    public void setOnVideoSizeListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    public void setRenderType(int renderType) {
        setRenderType(renderType, false);
    }

    public void setVideoPlayer(IPlayer videoPlayer) {
        this.internalPlayer = videoPlayer;
        init();
    }

    /**
     * Requires a render, so setVideoPlayer or setRenderType must already have run.
     */
    public Bitmap takeSnapshot() {
        return mRender.takeSnapshot();
    }

    public ZenbeRixPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from XML keep the field defaults, 16:9 and surface view.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BJVideoView, 0, 0);
        if (typedArray.hasValue(R.styleable.BJVideoView_aspect_ratio)) {
            mAspectRatio = typedArray.getInt(R.styleable.BJVideoView_aspect_ratio, AspectRatio.AspectRatio_16_9.ordinal());
        }
        if (typedArray.hasValue(R.styleable.BJVideoView_render_type)) {
            mRenderType = typedArray.getInt(R.styleable.BJVideoView_render_type, 1);
            // texture view needs Lollipop or later
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                mRenderType = 1;
        }
        // The TypedArray goes back to the system here and must not be read afterwards.
        typedArray.recycle();
    }

    // TODO: 切换render type 的时候，是否要release

    /**
     * change render view
     *
     * @param renderType 1 for surface view, 0 for texture view
     */
    public void setRenderType(int renderType, boolean surfaceTextureHolder) {
        // The old render view is removed and released before a new one is built, so the layout
        // holds a single render child.
        removeAllViews();
        releaseRender();
        mRenderType = renderType;
        switch (renderType) {
            case 1:
                mRender = new RenderSurfaceView(getContext());
                break;
            case 0:
                RenderTextureView renderTextureView = new RenderTextureView(getContext());
                renderTextureView.setTakeOverSurfaceTexture(true);
                mRender = renderTextureView;
                break;
            default:
        }
        // The old holder belonged to the released render. Clearing it and detaching the player's
        // surface keeps the player off a dead surface until the new render's onSurfaceCreated
        // binds it. This step needs internalPlayer set, otherwise it throws NullPointerException.
        mRenderHolder = null;
        internalPlayer.setSurface(null);
        mRender.setRenderCallback(mRenderCallback);
        // Applies the cached state to the fresh render; before any video size arrives, width and
        // height are both 0.
        mRender.updateVideoSize(mVideoWidth, mVideoHeight);
        mRender.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        mRender.updateAspectRatio(AspectRatio.values()[mAspectRatio]);
        // The render view wraps its own measured size and is centred in this layout.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mRender.getRenderView(), layoutParams);
    }
}
