/*
 * Wraps the NIM OPPO app push message service so that both message kinds go to the parent and
 * their content is then logged, with null messages skipped entirely.
 */
package com.ixtavan.ei.push;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.DataMessage;
import com.netease.nimlib.sdk.mixpush.OppoAppPushMessageService;

public class BJOppoAppPushMessageService extends OppoAppPushMessageService {

    private static final String TAG = BJOppoAppPushMessageService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        Log.d(TAG, "onBind:");
        // The parent's binder is discarded; returning null means clients cannot bind to this
        // service.
        return null;
    }

    @Override
    public void processMessage(Context context, AppMessage message) {
        // A null message returns before the parent is called, so the parent only receives non-null
        // messages here.
        if (message == null) {
            return;
        }
        super.processMessage(context, message);
        String payLoadData = message.getContent();
        Log.d(TAG, "Receive AppMessage:" + payLoadData);
    }

    @Override
    public void processMessage(Context context, DataMessage message) {
        if (message == null) {
            return;
        }
        // Unlike the AppMessage overload, the parent gets the application context rather than the
        // caller's context.
        super.processMessage(context.getApplicationContext(), message);
        String payLoadData = message.getContent();
        Log.d(TAG, "Receive SptDataMessage:" + payLoadData);
    }
}
