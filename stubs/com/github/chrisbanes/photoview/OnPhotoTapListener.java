// Stand-in for PhotoView (not served): minimal working zoomable ImageView, written from this app's callers.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap position relative to the shown image, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
