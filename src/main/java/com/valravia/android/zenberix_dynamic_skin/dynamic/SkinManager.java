package com.valravia.android.zenberix_dynamic_skin.dynamic;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colours, drawables and asset files of the current skin. Only the app's own skin is present here
 * (no external skin package is loaded), so everything comes from the app's resources and assets.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private Context context;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context context() {
        if (context == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) context = app;
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    public boolean isExternalSkin() {
        return false;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /**
     * The asset at this path, or null when there is none.
     */
    public InputStream getAssetsInputStream(String path) {
        try {
            return context().getAssets().open(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
