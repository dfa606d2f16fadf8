/*
 * Loads a message thumbnail into this view through one private load method. The public loadImage,
 * loadAsUrl and loadAsPath variants and the protected sized ones turn their input into a Glide
 * model (a URL string, a File or null), may resize the layout, and pass on an error resource and a
 * decode size. The listener given to loadImage is kept in a field: it is told before each request
 * starts and then asked whether Glide's failure or ready event was handled.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Thumbnail of a picture in a message: loads a URL, a local file or a resource with Glide into a
 * view of the given size, showing a placeholder on failure, and tells a listener how it went.
 */
public class MsgThumbImageView extends AppCompatImageView {

    /** Told when a load starts, fails or is ready. */
    public interface GlideRequestListener {
        void onBeforeLoad();

        boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource);

        boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource);
    }

    /**
     * Set only by loadImage. Loads started through the other methods keep using the last one
     * given, until loadImage replaces it or passes null.
     */
    protected GlideRequestListener requestListener;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads a URL or a local path; failedRes shows on failure, maskBg is the frame behind it. */
    public void loadImage(String path, String extension, int failedRes, int maskBg) {
        loadImage(path, extension, failedRes, maskBg, null);
    }

    public void loadImage(String path, String extension, int failedRes, int maskBg, GlideRequestListener listener) {
        this.requestListener = listener;
        // A zero maskBg leaves the current background as it is.
        if (maskBg != 0) {
            setBackgroundResource(maskBg);
        }
        // Strings that start with http or file: go to Glide as they are, and any other path is
        // wrapped in a File, so "/sdcard/a.jpg" becomes a File model; null stays null.
        load(path == null ? null : (path.startsWith("http") || path.startsWith("file:") ? path : new File(path)), failedRes, 0, 0);
    }

    protected void loadAsUrl(String url, int imgWidth, int imgHeight, int width, String uri, int height) {
        setSize(width, height);
        load(url, 0, width, height);
    }

    protected void loadAsPath(String path, int imgWidth, int imgHeight, int width, String uri, int height) {
        setSize(width, height);
        // An empty or null local path falls back to the uri string.
        load(path == null || path.isEmpty() ? uri : new File(path), 0, width, height);
    }

    protected void loadAsResource(int width, int height) {
        setSize(width, height);
        // Only sizes the view and clears its drawable; nothing is loaded.
        setImageDrawable(null);
    }

    public void loadAsUrl(String url, int defResId, String thumbPath, int maxEdge) {
        load(url, defResId, 0, 0);
    }

    /** A local file; res is shown on failure, or as the frame when given with an extension. */
    public void loadAsPath(String path, int res, String extensionOrThumb, int failedOrMaxEdge) {
        load(path == null ? null : new File(path), res, 0, 0);
    }

    protected void loadErrResource(int maxEdge, int defResId) {
        if (defResId != 0) {
            setImageResource(defResId);
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * Changes the layout size only when the view has layout params and both sizes are positive, so
     * a size of 0 keeps the layout's own.
     */
    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && width > 0 && height > 0) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    private void load(Object model, int errorRes, int width, int height) {
        // Read once, so this request's callbacks keep using the listener that was set when the
        // request started, even if loadImage later swaps the field.
        final GlideRequestListener listener = requestListener;
        if (listener != null) {
            listener.onBeforeLoad();
        }
        RequestBuilder<Drawable> builder = Glide.with(getContext()).load(model);
        if (errorRes != 0) {
            builder = builder.error(errorRes);
        }
        // Overrides the decode size only when both sizes are positive; the 0, 0 passed by the
        // public loaders lets Glide size the image to the view.
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                // Returning false when there is no listener lets Glide go on with its own
                // handling, such as showing the error resource.
                return listener != null && listener.onLoadFailed(e, m, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return listener != null && listener.onResourceReady(resource, m, target, dataSource, isFirstResource);
            }
        }).into(this);
    }
}
