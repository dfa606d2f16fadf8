/*
 * Builds Glide RequestOptions presets. Three factories each use one drawable, for avatars, general
 * images or link icons, as placeholder, error and fallback. getSizeRequestOptions fixes the
 * decoded size instead. Each call returns a new options object, so callers can extend it without
 * affecting others.
 */
package com.ixtavan.ei.common.utils;

import com.ixtavan.ei.common.R;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.bumptech.glide.request.RequestOptions;

/**
 * <pre>
 *     desc : 封装Glide库的图片显示服务
 * </pre>
 */
public class GlideUtils {

    public static final int DEFAULT_SIZE_WIDTH = 1440;
    public static final int DEFAULT_SIZE_HEIGHT = 1440;

    /**
     * 默认头像底图
     */
    public static final int COMMON_AVATAR = R.drawable.common_avatar_default;

    /**
     * 图片加载失败显示的默认底图
     */
    public static final int COMMON_FAILED = R.drawable.nim_image_default;

    /**
     * 链接加载失败显示的默认底图
     */
    public static final int LINK_ICON_FAILED = R.drawable.common_icon_link_default;



    /**
     * Placeholder shows while loading, error after a failed load, and fallback when the model is
     * null; all three show the default avatar.
     */
    public static RequestOptions getCommonRequestOptions() {
        return new RequestOptions()
                .placeholder(COMMON_AVATAR)
                .error(COMMON_AVATAR)
                .fallback(COMMON_AVATAR);
    }

    public static RequestOptions getImageLoadErrorRequestOptions() {
        return new RequestOptions()
                .placeholder(COMMON_FAILED)
                .error(COMMON_FAILED)
                .fallback(COMMON_FAILED);
    }

    public static RequestOptions getLinkIconLoadErrorRequestOptions() {
        return new RequestOptions()
                .placeholder(LINK_ICON_FAILED)
                .error(LINK_ICON_FAILED)
                .fallback(LINK_ICON_FAILED);
    }

    /**
     * widthHeight is in dp and is converted to pixels before override.
     */
    public static RequestOptions getSizeRequestOptions(int widthHeight) {
        // A single-argument override uses the converted pixels as both width and height, so the
        // target is square.
        return new RequestOptions().override(CommonUtilKt.dp2px(widthHeight));
    }
}
