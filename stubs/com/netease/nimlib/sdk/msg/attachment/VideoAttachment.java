// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {
    private int width;
    private int height;
    private long duration;

    public VideoAttachment() {}

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    /**
     * The thumbnail URL is the video URL itself, unlike the SDK, which derives a separate
     * frame-snapshot URL.
     */
    public String getThumbUrl() { return url; }

    @Override
    protected void save(JSONObject o) throws JSONException {
        o.put("w", width);
        o.put("h", height);
        o.put("dur", duration);
    }

    @Override
    protected void load(JSONObject o) {
        width = o.optInt("w");
        height = o.optInt("h");
        duration = o.optLong("dur");
    }
}
