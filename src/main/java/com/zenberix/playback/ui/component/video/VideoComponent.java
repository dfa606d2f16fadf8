/*
 * Component that holds the playback video surface: it inflates a FrameLayout container, finds the
 * ZenbeRixPlayerView inside it, and registers under the ZENBERIX_VIDEO_VIEW key.
 */
package com.zenberix.playback.ui.component.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

/**
 * 播放器视频组件，承载视频播放视图
 */
public final class VideoComponent extends BaseComponent {
    /**
     * Root view returned by getView; null until onCreateComponentView runs.
     */
    private FrameLayout container;
    /**
     * Set in onInitView and returned by getVideoView, which returns null before that.
     */
    private ZenbeRixPlayerView videoView;

    public VideoComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.ZENBERIX_VIDEO_VIEW;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated with no parent; the base class decides where it is attached.
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wzzb_playback_video_view, null);
        return container;
    }

    @Override
    protected void onInitView() {
        videoView = (ZenbeRixPlayerView) findViewById(R.id.video_view);
    }

    public ZenbeRixPlayerView getVideoView() {
        return videoView;
    }


}
