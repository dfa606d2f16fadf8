/*
 * Static wrappers around Glide that load a URL, resource id or other model into an ImageView. Each
 * applies one fixed set of request options, such as GIF decoding, a size override, center crop,
 * placeholder and error images, or a low-resolution thumbnail. All of them return without loading
 * when given a null Context or Activity. The Activity overloads also skip a destroyed Activity, or
 * a finishing one below API 17.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    private static final String Tag = "ImageLoader";

    /**
     * 最基础的图片加载，无配置
     */
    public static void loadImage(Context context, String url, ImageView target) {
        if (context == null) return;
        // Glide.with ties the request to the lifecycle of the given context, so with an Activity
        // the load is cancelled when that Activity is destroyed.
        Glide.with(context).load(url).into(target);
    }

    /**
     * 加载 gif，指定宽高
     */
    @SuppressLint("CheckResult")
    public static void loadImageAsGif(Context context, String url, int width, int height, ImageView target) {
        if (context == null) return;
        // DATA keeps the fetched original bytes in the disk cache, and override decodes the GIF at
        // width by height instead of the view's size.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA).override(width, height);
        Glide.with(context).asGif().load(url).apply(options).into(target);
    }

    /**
     * 加载 gif
     */
    @SuppressLint("CheckResult")
    public static void loadImageAsGif(Context context, String url, ImageView target) {
        if (context == null) return;
        Glide.with(context).asGif().load(url).into(target);
    }

    /**
     * 加载 gif，传入 gif 资源 id
     */
    @SuppressLint("CheckResult")
    public static void loadImageAsGif(Context context, Integer resource, ImageView target) {
        if (context == null) return;
        // Passing an Activity selects the Activity overload below, because it is the more specific
        // match for the same arguments.
        Glide.with(context).asGif().load(resource).into(target);
    }


    public static void loadImageAsGif(Activity activity, Integer resource, ImageView target) {
        if (activity == null) return;
        // Activity.isDestroyed exists only from API 17, so older releases fall back to
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) return;
        } else {
            if (activity.isFinishing()) return;
        }
        Glide.with(activity).asGif().load(resource).into(target);
    }

    /**
     * 加载缩略图
     */
    public static void loadImageViewThumbnail(Context context, String thumbUrl, ImageView target) {
        if (context == null) return;
        // thumbnail(0.1f) first shows the same image at a tenth of the target size, for example
        // 100 by 80 for a 1000 by 800 view, until the full load replaces it.
        Glide.with(context).load(thumbUrl).thumbnail(0.1f).into(target);
    }

    /**
     * 加载gif为静态图
     */
    public static void loadImageViewAsStaticGif(Context context, String thumbUrl, ImageView target) {
        if (context == null) return;
        // asBitmap decodes only the first frame of a GIF, giving a still image.
        Glide.with(context).asBitmap().load(thumbUrl).into(target);
    }

    /**
     * 加载图片，裁剪显示
     */
    public static void loadImageCrop(Context context, String url, ImageView target) {
        if (context == null) return;
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(target);
    }

    /**
     * 加载图片,使用占位图 error 图
     */
    public static void loadImageWithLoading(Context context, String url, ImageView target, int loadingID, int errorID) {
        if (context == null) return;
        // loadingID is shown while the request runs and errorID if it fails; both are drawable
        // resource ids.
        Glide.with(context).load(url).apply(new RequestOptions()
                .placeholder(loadingID).error(errorID)).into(target);
    }

    /**
     * 加载图片，指定宽高
     */
    public static void loadImageWithSize(Context context, String url, int width, int height, ImageView target) {
        if (context == null) return;
        Glide.with(context).load(url).apply(new RequestOptions().override(width, height)).into(target);
    }

    /**
     * 加载图片，设置宽高，Loading 图，Error 图
     */
    public static void loadImageViewWithSize(Context context, String url, int width, int height,
                                             ImageView target, int loadingID, int errorID) {
        if (context == null) return;
        Glide.with(context).load(url).apply(new RequestOptions().override(width, height)
                .placeholder(loadingID).error(errorID)).into(target);
    }

    /**
     * 加载图片,使用 Activity
     */
    public static void loadImage(Activity activity, Object resource, ImageView target) {
        // With an Activity and a String, both loadImage overloads apply and neither is more
        // specific, so the compiler rejects the call unless one argument is cast.
        if (activity == null || activity.isDestroyed()) {
            Log.e(Tag, "activity is destroy");
            return;
        }
        Glide.with(activity).load(resource).into(target);
    }
}
