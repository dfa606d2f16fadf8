/*
 * Looks up resource ids in a caller-supplied table keyed by strings, usually a view's tag, and
 * applies them as image, background or text colour. The table sits in one shared instance from
 * getInstance and is set with setSkinPackage; until then only the variants taking defRes change
 * any view. A missing entry or an id of zero or below counts as absent, and the view setters
 * return this for chaining.
 */
package com.zenberix.playback.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class SkinAnalysisEngine {
    private static SkinAnalysisEngine skinAnalysisEngine;

    private SkinAnalysisEngine() {
    }

    /**
     * Creates the instance when none is stored yet and returns the stored one.
     */
    public static SkinAnalysisEngine getInstance() {
        if (skinAnalysisEngine == null) {
            synchronized (SkinAnalysisEngine.class) {
                skinAnalysisEngine = new SkinAnalysisEngine();
            }
        }
        return skinAnalysisEngine;
    }

    /**
     * Returns the table's id for key when it is positive, else defRes; for example with the table
     * {"bg"=0}, getResourceId("bg", d) returns d. A key that is not a String fails the cast, which
     * is caught, so it also yields defRes.
     */
    public int getResourceId(Object key, int defRes) {
        Integer skin = null;
        try {
            if (skinPackage != null) {
                skin = skinPackage.get((String) key);
                if (skin != null && skin > 0)
                    return skin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defRes;
    }

    /**
     * The map is kept by reference, so later changes the caller makes to it affect every lookup.
     */
    public void setSkinPackage(HashMap<String, Integer> skinPackage) {
        this.skinPackage = skinPackage;
    }

    private HashMap<String, Integer> skinPackage;

    /**
     * Reads the key from the tag; a tag that is not a String throws ClassCastException here.
     * Without a usable entry the current image is left unchanged.
     */
    public SkinAnalysisEngine setImageViewSkin(ImageView imageView) {
        String key = (String) imageView.getTag();
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                imageView.setImageResource(skin);
            }
        }
        return this;
    }

    /**
     * Unlike the one-argument form, always sets an image: the skin id when valid, otherwise
     * defRes.
     */
    public SkinAnalysisEngine setImageViewSkin(ImageView imageView, int defRes) {
        String key = (String) imageView.getTag();
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                imageView.setImageResource(skin);
            } else {
                imageView.setImageResource(defRes);
            }
        } else {
            imageView.setImageResource(defRes);
        }
        return this;
    }

    public SkinAnalysisEngine setViewSkin(View view) {
        String key = (String) view.getTag();
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                view.setBackgroundResource(skin);
            }
        }
        return this;
    }


    public SkinAnalysisEngine setViewSkin(View view, int defRes) {
        String key = (String) view.getTag();
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                view.setBackgroundResource(skin);
            } else {
                view.setBackgroundResource(defRes);
            }
        } else {
            view.setBackgroundResource(defRes);
        }
        return this;
    }

    /**
     * Views whose tag is not a non-empty String are skipped. The key is the tag plus "_color", so
     * tag "title" reads "title_color", and the id is resolved as a colour resource. With no table
     * set, even defRes is not applied.
     */
    public SkinAnalysisEngine setTextColor(TextView textView, int defRes) {
        if (!(textView.getTag() instanceof String) || TextUtils.isEmpty((String) textView.getTag()))
            return this;
        String key = (String) textView.getTag() + "_color";
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), skin));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), defRes));
            }
        }
        return this;
    }

    /**
     * Sets the background resource exactly as setViewSkin(View) does.
     */
    public SkinAnalysisEngine setViewFount(View view) {
        String key = (String) view.getTag();
        if (skinPackage != null) {
            Integer skin = skinPackage.get(key);
            if (skin != null && skin > 0) {
                view.setBackgroundResource(skin);
            }
        }
        return this;
    }
}
