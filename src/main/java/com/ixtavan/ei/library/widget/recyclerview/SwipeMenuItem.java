/*
 * Holds the look of one swipe-menu button. Its chained setters each return the item, and
 * SwipeMenuLayout.setMenu reads the package-visible fields directly to build the button's views.
 * The resource-id setters resolve their drawable, colour or string at once through the context
 * given to the constructor.
 */
package com.ixtavan.ei.library.widget.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** One swipe-menu button: text and/or icon on a coloured background, of a given size. */
public class SwipeMenuItem {
    /**
     * Holds left, top, right and bottom, in that order, and starts as four zeros.
     */
    int[] imageMargin = new int[4];
    private final Context context;
    int backgroundColor;
    Drawable background;
    Typeface textTypeface;
    Drawable image;
    String text;
    /**
     * The default text colour is opaque white.
     */
    int textColor = 0xFFFFFFFF;
    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    int textSize = 14;
    /**
     * -1 means unset. setMenu lets the icon wrap its content for any value of zero or less.
     */
    int iconSize = -1;
    /**
     * -2 equals the layout-params WRAP_CONTENT value, and setMenu passes the width straight into
     * the button's LinearLayout params.
     */
    int width = -2;
    /**
     * setMenu reads -2 here as filling the row's height, not as wrapping.
     */
    int height = -2;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /**
     * When set, this drawable is used in setMenu in place of backgroundColor.
     */
    public SwipeMenuItem setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setBackgroundColorResource(int resId) {
        return setBackgroundColor(ContextCompat.getColor(context, resId));
    }

    public SwipeMenuItem setImage(int resId) {
        this.image = ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setImage(Drawable drawable) {
        this.image = drawable;
        return this;
    }

    /** Space around the icon (px). */
    public SwipeMenuItem setImageMargin(int left, int top, int right, int bottom) {
        this.imageMargin = new int[]{left, top, right, bottom};
        return this;
    }

    public SwipeMenuItem setIconSize(int size) {
        this.iconSize = size;
        return this;
    }

    /** Icon of width x height (px); the icon is laid out square at the larger edge. */
    public SwipeMenuItem setIconSize(int width, int height) {
        // For example, 24 × 32 gives a 32 px square icon.
        this.iconSize = Math.max(width, height);
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setText(int resId) {
        return setText(context.getString(resId));
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
        return this;
    }

    public SwipeMenuItem setTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
