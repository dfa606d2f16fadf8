// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.mixpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/** Meizu push receiver base; the stand-in receives no vendor pushes, so the callbacks do nothing. */
public class MeiZuPushReceiver extends BroadcastReceiver {
    /**
     * Every intent is ignored here, so none of the callbacks below ever runs; the public receiver
     * parses Meizu push intents and dispatches them to these callbacks.
     */
    @Override public void onReceive(Context context, Intent intent) {}

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {}

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {}

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {}

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {}

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {}

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {}

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {}

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {}
}
