/*
 * Chooses how MsgThumbImageView should load an image. A network URL goes to loadAsUrl, any other
 * non-null string goes to loadAsPath, and a null path shows the error resource. The thumb path,
 * max edge and default resource are passed along unchanged.
 */
package com.ixtavan.ei.message.widget.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;

public class GlideImageView extends MsgThumbImageView {
    public GlideImageView(Context context) {
        super(context);
    }

    public void loadImage(String path, String thumbPath, int maxEdge, int defResId, GlideRequestListener requestListener) {
        // The listener is stored in an inherited field before loading starts, so the load path can
        // use it.
        this.requestListener = requestListener;
        this.loadImage(path, thumbPath, maxEdge, defResId);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String path, String thumbPath, int maxEdge, int defResId) {
        if (path != null) {
            // URLUtil decides from the scheme, so http and https count as network URLs and local
            // paths do not.
            boolean isNetworkUrl = URLUtil.isNetworkUrl(path);
            if (isNetworkUrl) {
                this.loadAsUrl(path, defResId, thumbPath, maxEdge);
            } else {
                this.loadAsPath(path, defResId, thumbPath, maxEdge);
            }
        } else {
            this.loadErrResource(maxEdge, defResId);
        }
    }
}
