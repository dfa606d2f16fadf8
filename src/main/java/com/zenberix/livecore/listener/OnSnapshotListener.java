/*
 * Callback that receives a Bitmap through onFinish when a snapshot ends.
 */
package com.zenberix.livecore.listener;

import android.graphics.Bitmap;

public interface OnSnapshotListener {
    void onFinish(Bitmap bitmap);
}
