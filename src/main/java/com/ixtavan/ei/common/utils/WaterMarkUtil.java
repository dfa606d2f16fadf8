/*
 * Holds one watermark drawable and a list of views that should show it. setWaterMarkConfig builds
 * the drawable from the text and applies it to every registered view that is still alive.
 * setWaterMarkBg registers a view and applies the current drawable at once if one exists, so views
 * may register before or after the text is set. All state is static and shared by every caller.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixtavan.ei.library.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every registered view gets its own copy of the watermark drawable. Views are held weakly, so registering
 * does not keep them alive.
 */
public class WaterMarkUtil {
    /**
     * Last accepted text; stays empty until setWaterMarkConfig receives non-empty content.
     */
    private static String markContent = "";

    private static List<WeakReference<View>> views;
    private static BitmapDrawable waterMarkDrawable;

    /**
     * 设置水印背景
     * @param view 目标View
     */
    public static void setWaterMarkBg(View view) {
        if (views == null) {
            views = new ArrayList<>();
        }
        // Removes cleared references and any earlier entry for this view, so each view is listed
        // at most once.
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            WeakReference<View> ref = it.next();
            View old = ref == null ? null : ref.get();
            if (old == null || old == view) {
                it.remove();
            }
        }
        views.add(new WeakReference<>(view));

        if (waterMarkDrawable != null) {
            view.setBackground(newMarkDrawable());
        }
    }

    private static Drawable newMarkDrawable() {
        // Null before any configuration, or when building the bitmap failed.
        return waterMarkDrawable == null ? null : waterMarkDrawable.getConstantState().newDrawable();
    }

    /**
     * 设置水印背景
     * @param context 上下文
     * @param content 水印文字
     */
    public static void setWaterMarkConfig(Context context, String content) {
        // Empty text leaves the current drawable and the registered views unchanged.
        if (StringUtil.isEmpty(content)) {
            return;
        }

        markContent = content;
        waterMarkDrawable = new WaterMarkDrawable().createWaterMarkDrawable(context, content);

        // No views registered yet; later setWaterMarkBg calls pick the drawable up.
        if (views == null) {
            return;
        }
        for(WeakReference<View> mMarkViews : views){ //保存的弱应用逐个设置
            if (mMarkViews != null) {
                View mView = mMarkViews.get();

                if (mView != null) {
                    // If drawing failed, this passes null and clears the view's background.
                    mView.setBackground(newMarkDrawable());
                }
            }
        }
    }
}
