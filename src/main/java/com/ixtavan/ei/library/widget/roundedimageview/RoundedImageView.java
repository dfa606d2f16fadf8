/*
 * Clips the image view's drawing to a rounded-rectangle outline, which is worked out again from
 * the view's current size each time the outline is requested.
 */
package com.ixtavan.ei.library.widget.roundedimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view clipped to rounded corners (a quarter of its shorter side by default). */
public class RoundedImageView extends AppCompatImageView {

    /**
     * A negative value means automatic: the radius is then a quarter of the shorter side, e.g. 30
     * for a 200 by 120 view.
     */
    private float cornerRadius = -1f;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float r = cornerRadius >= 0 ? cornerRadius : Math.min(view.getWidth(), view.getHeight()) / 4f;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        // The view keeps its outline, so it must be asked for again before a new radius shows. A
        // negative radius goes back to the automatic size.
        invalidateOutline();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
