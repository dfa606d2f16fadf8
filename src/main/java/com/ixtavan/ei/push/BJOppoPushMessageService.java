/*
 * Forwards OPPO app and data messages to the NIM push service base class and logs a fixed marker
 * after each, without reading the message.
 */
package com.ixtavan.ei.push;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.DataMessage;
import com.netease.nimlib.sdk.mixpush.OppoPushMessageService;

public class BJOppoPushMessageService extends OppoPushMessageService {
    private static final String TAG = BJOppoPushMessageService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        Log.d(TAG, "onBind:");
        // Calls the parent's onBind but drops its result; returning null means the service accepts
        // no binding.
        return null;
    }

    @Override
    public void processMessage(Context context, AppMessage appPushMessage) {
        super.processMessage(context, appPushMessage);
        Log.d(TAG, "processMessage1:");
    }

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Log.d(TAG, "processMessage2:");
    }
}
