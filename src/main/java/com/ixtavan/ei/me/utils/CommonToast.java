/*
 * Shows a centred toast built from the me_common_toast layout using the application context, with
 * either a long or short duration. No text is passed in, so what it shows comes from that layout.
 */
package com.ixtavan.ei.me.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.me.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CommonToast {

    private static void show(int duration) {
        Context context = AppConfig.INSTANCE.getApplication();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast hosts the view.
        View view = inflater.inflate(R.layout.me_common_toast, null);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        toast.show();
        // The shown toast is passed to VdsAgent after show().
        VdsAgent.showToast(toast);
    }

    public static void showLong() {
        show(Toast.LENGTH_LONG);
    }

    public static void showShort() {
        show(Toast.LENGTH_SHORT);
    }
}
