// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.impl.Store;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A file kept at {@link #getPath()} and "uploaded" to {@link #getUrl()} (a file: URL under the app's files dir). */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String extension;
    protected String displayName;

    public FileAttachment() {}

    /** The attachment of its JSON form (a message's attach). */
    public FileAttachment(String attach) {
        try {
            fromJson(new JSONObject(attach));
        } catch (JSONException ignored) {
        }
    }

    public String getPath() {
        if (path != null && new File(path).exists()) return path;
        String save = getPathForSave();
        return save != null && new File(save).exists() ? save : null;
    }

    public void setPath(String path) { this.path = path; }

    /** Where a download of this attachment is written. */
    public String getPathForSave() {
        String name = getFileName();
        return name == null ? null : new File(Store.dir("file"), name).getAbsolutePath();
    }

    public String getThumbPath() {
        String save = getThumbPathForSave();
        if (save != null && new File(save).exists()) return save;
        return getPath();
    }

    public String getThumbPathForSave() {
        String name = getFileName();
        return name == null ? null : new File(Store.dir("thumb"), name).getAbsolutePath();
    }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public String getMd5() { return md5; }

    public void setMd5(String md5) { this.md5 = md5; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getExtension() { return extension; }

    public void setExtension(String extension) { this.extension = extension; }

    /** Local file name: the md5 (or a hash of the url) plus the extension. */
    public String getFileName() {
        String base = md5 != null && md5.length() > 0 ? md5 : url != null ? Integer.toHexString(url.hashCode())
                : path != null ? Integer.toHexString(path.hashCode()) : null;
        if (base == null) return null;
        return extension != null && extension.length() > 0 ? base + "." + extension : base;
    }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            if (!send && path != null) o.put("path", path);
            o.put("size", size);
            if (md5 != null) o.put("md5", md5);
            if (url != null) o.put("url", url);
            if (extension != null) o.put("ext", extension);
            if (displayName != null) o.put("name", displayName);
            save(o);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    protected void save(JSONObject o) throws JSONException {}

    /** Fills the fields from {@link #toJson(boolean)} output. */
    public void fromJson(JSONObject o) {
        path = o.optString("path", null);
        size = o.optLong("size");
        md5 = o.optString("md5", null);
        url = o.optString("url", null);
        extension = o.optString("ext", null);
        displayName = o.optString("name", null);
        load(o);
    }

    protected void load(JSONObject o) {}
}
