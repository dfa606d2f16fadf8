/*
 * Receives Meizu push SDK callbacks through the NetEase NIM mixed-push receiver base class and
 * mostly logs them. None of the overrides call the parent implementation; each logs the status or
 * message it gets, with a fallback text when the argument is null. Registration keeps the caller's
 * context and checks for a usable push id, and the notification builder hook swaps in an app
 * drawable as the status bar icon.
 */
package com.ixtavan.ei.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.nimlib.sdk.mixpush.MeiZuPushReceiver;

public class BJMeiZuPushReceiver extends MeiZuPushReceiver {
    private static final String TAG = BJMeiZuPushReceiver.class.getSimpleName();

    /**
     * Set only in onRegisterStatus, so it holds the context from the latest registration callback
     * and stays null until one arrives.
     */
    private Context mContext;

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.d(TAG, "魅族推送SDK onRegisterStatus " + (registerStatus == null ? "" :
                registerStatus.toString()));
        mContext = context;
        // Success needs both the code string "200" and a non-empty push id; a status with code
        // "200" but an empty id, or a null status, falls to the else branch.
        if (registerStatus != null && "200".equals(registerStatus.getCode()) &&
                !TextUtils.isEmpty(registerStatus.getPushId())) {
            String pushId = registerStatus.getPushId();
            Log.d(TAG, pushId);
        } else {
            Log.d(TAG, "空");
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.d(TAG, "onUnRegisterStatus " + (unRegisterStatus == null ?
                "unRegisterStatus为空" : unRegisterStatus.toString()));
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.d(TAG, "onPushStatus " + (pushSwitchStatus == null ? "pushSwitchStatus为空" :
                pushSwitchStatus.toString()));
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.d(TAG, "onSubTagsStatus " + (subTagsStatus == null ? "subTagsStatus为空" :
                subTagsStatus.toString()));
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.d(TAG, "onSubAliasStatus " + (subAliasStatus == null ? "subAliasStatus为空" :
                subAliasStatus.toString()));
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Runs on the builder handed in for notifications, replacing its status bar icon with the
        // app's small icon drawable so Meizu notifications show this icon.
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.mz_push_notification_small_icon);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Log.d(TAG, "onNotificationClicked " + (mzPushMessage == null ? "mzPushMessage为空" :
                mzPushMessage.toString()));
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        Log.d(TAG, "onNotificationArrived " + (mzPushMessage == null ? "mzPushMessage为空" :
                mzPushMessage.toString()));
    }
}
