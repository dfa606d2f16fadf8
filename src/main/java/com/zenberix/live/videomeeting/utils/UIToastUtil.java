/*
 * Shows a custom-layout toast from any thread through a double-checked singleton. Every public
 * showToast overload goes through showCommonToastWG, which runs show on the main thread, posting
 * to it when called from another thread. show builds a new long-duration Toast from
 * R.layout.toast_all unless showAble is false. On API 24 and 25, hook swaps the toast's internal
 * handler, found by reflection in the static block, for SafeToastHandler, so a
 * WindowManager.BadTokenException raised while handling toast messages is swallowed.
 */
package com.zenberix.live.videomeeting.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.video_meeting.R;

import java.lang.reflect.Field;

public class UIToastUtil {
    private static final String Tag = UIToastUtil.class.getSimpleName();
    private static Field sField_mTN;
    private static Field sField_mHandler;

    static {
        try {
            sField_mTN = Toast.class.getDeclaredField("mTN");
            sField_mTN.setAccessible(true);
            sField_mHandler = sField_mTN.getType().getDeclaredField("mHandler");
            sField_mHandler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hook(Toast toast) {
        // N up to but not including O covers API 24 and 25; on other versions the toast is left as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            try {
                // Wraps the handler already in place, so messages still reach it through
                // SafeToastHandler.
                Object tn = sField_mTN.get(toast);
                Handler preHandler = (Handler) sField_mHandler.get(tn);
                sField_mHandler.set(tn, new SafeToastHandler(preHandler));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static class SafeToastHandler extends Handler {
        private Handler mImp;

        SafeToastHandler(Handler impl) {
            mImp = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                mImp.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    private static volatile UIToastUtil toastUtil;

    /**
     * The volatile field and the second null check inside the lock ensure that only one instance
     * is created when threads race.
     */
    public static UIToastUtil getInstance() {
        if (toastUtil == null) {
            synchronized (UIToastUtil.class) {
                if (toastUtil == null) {
                    toastUtil = new UIToastUtil();
                }
            }
        }
        return toastUtil;
    }

    /**
     * When false, show returns early, so every overload shows nothing until this is set back to
     * true.
     */
    private boolean showAble = true;

    public void setShowAble(boolean showAble) {
        this.showAble = showAble;
    }

    public void showToast(Context context, int res) {
        // The string resource is resolved before any thread switch; a null context shows nothing
        // and logs nothing here.
        if (context != null) {
            showCommonToastWG(context, context.getString(res), Gravity.CENTER, 0, 0);
        }
    }

    private void show(Context context, String msg, int gravity, int xOffset, int yOffset) {
        if (!showAble) {
            return;
        }
        if (context != null) {
            // A fresh Toast is made for each call, and hook must run before show so that the
            // wrapped handler receives the show message.
            Toast toast = new Toast(context);
            hook(toast);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_all, null);
            TextView textView = (TextView) view.findViewById(R.id.toast_textview);
            textView.setText(msg);
            toast.setView(view);
            toast.setGravity(gravity, xOffset, yOffset);
            // The duration is always LENGTH_LONG, whichever overload was used.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            Log.e(Tag, "context must not be null");
        }
    }

    private void showCommonToastWG(final Context context, final String msg, final int gravity, final int xOffset, final int yOffset) {
        // Off the main thread, the toast is posted to the UI thread: through the Activity when
        // there is one, otherwise through a Handler on the main looper.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(context, msg, gravity, xOffset, yOffset);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(context, msg, gravity, xOffset, yOffset);
                    }
                });
            }
        } else {
            show(context, msg, gravity, xOffset, yOffset);
        }
    }

    public void showToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        showCommonToastWG(context, msg, gravity, xOffset, yOffset);
    }

    public void showToast(Context context, String msg, int gravity) {
        showCommonToastWG(context, msg, gravity, 0, 0);
    }

    // only the last argument is used, as the gravity
    public void showToast(Context context, String msg, int type, int gravity) {
        showCommonToastWG(context, msg, gravity, 0, 0);
    }

    /**
     * 默认提示框
     */
    public void showToast(Context context, String msg) {
        showCommonToastWG(context, msg, Gravity.CENTER, 0, 0);
    }
}
