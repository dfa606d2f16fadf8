/*
 * Keeps the last video size, sample aspect ratio and chosen mode. On each doMeasure it turns the
 * parent's size limits into a width and height, which the view then reads back through the two
 * getters. The mode is 16:9 until it is set.
 */
package com.zenberix.wzzbvideoplayer.render;

import android.view.View;

/**
 * Works out a render view's size from the video size, its sample aspect ratio and the aspect
 * ratio chosen.
 */
class RenderMeasure {
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_16_9;
    private int measureWidth;
    private int measureHeight;

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    void setVideoSampleAspectRatio(int num, int den) {
        videoSarNum = num;
        videoSarDen = den;
    }

    void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Fill, match-parent or an unmeasured side take the full given size; for example, 1080x0
        // stays 1080x0.
        if (aspectRatio == AspectRatio.AspectRatio_MATCH_PARENT || aspectRatio == AspectRatio.Fill
                || width == 0 || height == 0) {
            measureWidth = width;
            measureHeight = height;
            return;
        }
        float ratio;
        if (aspectRatio == AspectRatio.AspectRatio_16_9) {
            ratio = 16f / 9f;
        } else if (aspectRatio == AspectRatio.AspectRatio_4_3) {
            ratio = 4f / 3f;
        } else if (videoWidth > 0 && videoHeight > 0) {
            ratio = (float) videoWidth / videoHeight;
            if (videoSarNum > 0 && videoSarDen > 0) {
                ratio = ratio * videoSarNum / videoSarDen;
            }
            // Origin shows the video at its own size, clipped to the available space, and ignores
            // the ratio just computed.
            if (aspectRatio == AspectRatio.Origin) {
                measureWidth = Math.min(width, videoWidth);
                measureHeight = Math.min(height, videoHeight);
                return;
            }
        } else {
            // With no known video size, Fit and Origin take the full given size.
            measureWidth = width;
            measureHeight = height;
            return;
        }
        // Fits the ratio inside the space. A 1920x900 area at 16:9 is wider than the ratio (2.133
        // > 1.778), so the height stays 900 and the width becomes 1600. A 1080x1920 area keeps
        // width 1080 and gets height 607.
        if ((float) width / height > ratio) {
            measureHeight = height;
            measureWidth = (int) (height * ratio);
        } else {
            measureWidth = width;
            measureHeight = (int) (width / ratio);
        }
    }

    int getMeasureWidth() {
        return measureWidth;
    }

    int getMeasureHeight() {
        return measureHeight;
    }
}
