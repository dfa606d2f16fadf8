/*
 * Extends the NIM vivo receiver, letting the parent handle clicked notifications and registration
 * ids first and then logging each event.
 */
package com.ixtavan.ei.push;

import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;

public class BJVIVOPushReceiver extends VivoPushMessageReceiver {
    private static final String TAG = BJVIVOPushReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        Log.d(TAG, "onNotificationMessageClicked: ");
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        // String concatenation prints a null regId as the text "null".
        Log.d(TAG, "regId: " + regId);
    }
}
