/*
 * Callback that receives one Bitmap through onFinish when a snapshot completes.
 */
package com.zenberix.livecore.wrapper.listener;

import android.graphics.Bitmap;

public interface OnSnapshotFinishListener {
    void onFinish(Bitmap bitmap);
}
