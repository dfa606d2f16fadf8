/*
 * Receives Xiaomi push callbacks through the NIM receiver base class and only logs them:
 * pass-through messages, notification arrival and clicks, command results and registration
 * results. None of the five overrides call the parent, so each event becomes one debug line.
 */
package com.ixtavan.ei.push;

import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XiaoMiPushMessageReceiver extends MiPushMessageReceiver {
    private static final String TAG = XiaoMiPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // A null message logs an empty suffix instead of calling toString, the same guard each
        // override here uses.
        Log.d(TAG, "onReceivePassThroughMessage message: " + (message == null ?
                "" : message.toString()));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked message: " + (message == null ? "" :
                message.toString()));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived message: " + (message == null ? "" :
                message.toString()));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult message: " + (message == null ? "" :
                message.toString()));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Registration results share the MiPushCommandMessage type with onCommandResult and are
        // logged the same way under their own label.
        Log.d(TAG, "onReceiveRegisterResult message: " + (message == null ? "" :
                message.toString()));
    }
}
