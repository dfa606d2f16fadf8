// Stand-in for the native live player library (com.ixtavan.wenzaizhibo.liveplayer, not to be had here): snapshot callback.
package com.ixtavan.wenzaizhibo.liveplayer.listener;

import android.graphics.Bitmap;

public interface OnSnapshotRenderOverListener {
    void onRenderOver(Bitmap bitmap);
}
