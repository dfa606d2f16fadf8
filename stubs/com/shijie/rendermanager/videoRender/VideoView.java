// Stand-in for the XStream media engine's video render view (com.shijie.rendermanager.videoRender.VideoView, native GL renderer): a GLSurfaceView that remembers its stream.
package com.shijie.rendermanager.videoRender;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoView extends GLSurfaceView {

    public enum RenderModel { RENDER_MODEL_FILL, RENDER_MODEL_FIT }

    protected int _oriViewWidth;
    protected int _oriViewHeight;
    private RenderModel renderModel = RenderModel.RENDER_MODEL_FILL;
    private String streamId;

    public VideoView(Context context, Point oriSize, float a, float b, float c) {
        super(context);
        _oriViewWidth = oriSize.x;
        _oriViewHeight = oriSize.y;
    }

    public VideoView(Context context, AttributeSet attrs, float a, float b, float c) {
        super(context, attrs);
        _oriViewWidth = 320;
        _oriViewHeight = 240;
    }

    public void setRenderModel(RenderModel model) { this.renderModel = model; }
    public RenderModel getRenderModel() { return renderModel; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getStreamId() { return streamId; }

    /** Called by the renderer on each frame; subclasses read pixels here. */
    protected void handleSnapshot() {}
}
