package com.zenberix.playback.donotdisturb;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.playback.util.PBConstants;

/**
 * Do-not-disturb while watching: the system's interruption filter is set to priority only (or back
 * to all). Without the permission to change it, its settings page is opened. The choice is kept
 * (PBConstants.SPKey.IS_DND_MODE).
 */
public class DoNotDisturb {
    private static boolean isOpenNotification;
    private final NotificationManager notificationManager;

    public DoNotDisturb(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Whether do-not-disturb was turned on from the playback.
     */
    public static boolean isOpenNotification() {
        return isOpenNotification;
    }

    public static void setIsOpenNotification(boolean open) {
        isOpenNotification = open;
    }

    public void doNotDisturbMode(Context context, boolean enabled) {
        if (notificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            if (enabled) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return;
        }
        notificationManager.setInterruptionFilter(enabled ? NotificationManager.INTERRUPTION_FILTER_PRIORITY
                : NotificationManager.INTERRUPTION_FILTER_ALL);
        setIsOpenNotification(enabled);
        SharedPreferencesUtil.getInstance().putData(context, PBConstants.SPKey.IS_DND_MODE.getSpKey(), enabled);
        UIToastUtil.getInstance().showToast(context, enabled ? "已开启勿扰模式" : "已关闭勿扰模式");
    }
}
