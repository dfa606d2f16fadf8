// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.mixpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.DataMessage;

/** OPPO push service base; the stand-in receives no vendor pushes, so nothing binds and messages are dropped. */
public class OppoPushMessageService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }

    public void processMessage(Context context, AppMessage message) {}

    public void processMessage(Context context, DataMessage message) {}
}
