// Stand-in for the XStream media engine's render manager (com.shijie.rendermanager.RenderManager, native SDK): keeps which view shows which stream.
package com.shijie.rendermanager;

import android.content.Context;

import com.shijie.rendermanager.videoRender.VideoView;

import java.util.HashMap;
import java.util.Map;

public class RenderManager {

    private final Map<String, VideoView> renders = new HashMap<>();

    public RenderManager(Context context) {
    }

    /**
     * The binding is only recorded here and nothing is drawn into the view, unlike the native
     * renderer.
     */
    public void bindRenderWithStream(VideoView view, String streamId) {
        if (view == null) return;
        renders.values().remove(view);
        renders.put(streamId, view);
        view.setStreamId(streamId);
    }

    public void unbindRenderWithStream(VideoView view) {
        if (view == null) return;
        renders.values().remove(view);
        view.setStreamId(null);
    }

    public VideoView getRender(String streamId) { return renders.get(streamId); }

    public void destroyRender(VideoView view) { unbindRenderWithStream(view); }

    public void destroy() { renders.clear(); }
}
