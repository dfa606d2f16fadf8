/*
 * Shows a custom-layout toast of long duration from any thread, moving the call to the main thread
 * when needed. A showAble flag on the singleton can suppress every toast. On Android 7.0 and 7.1,
 * each toast's internal handler is swapped for a wrapper that swallows
 * WindowManager.BadTokenException. The swap uses reflective fields that are looked up once in a
 * static block.
 */
package com.valravia.android.zenberix_basesdk.util;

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

import com.valravia.android.zenberix_basesdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

public class UIToastUtil {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UIToastUtil toastUtil = null;
    private static final String Tag = UIToastUtil.class.getSimpleName();
    /**
     * Checked inside show on the displaying thread, so toasts already posted to the main thread
     * are still dropped if this turns false before they run.
     */
    private boolean showAble = true;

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
     * Resolved once when the class loads; if the lookup fails they stay null.
     */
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
        //仅在 Android 7.0 ~ 7.1 上 hook，8.0 及以上不需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                //获取Toast的mTN字段
                Object tn = sField_mTN.get(toast);
                //获取mTN的mHandler字段
                Handler preHandler = (Handler) sField_mHandler.get(tn);
                // 把原来的 mHandler 赋值给 SafeHandler
                sField_mHandler.set(tn, new SafeToastHandler(preHandler));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void show(Context context, String message, int gravity, int xOffset, int yOffset) {
        if (!showAble) {
            return;
        }
        if (context != null) {
            // A new Toast object is created for every call rather than reused.
            Toast mToast = new Toast(context);
            hook(mToast);
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_all, null);
            TextView text = layout.findViewById(R.id.toast_textview);
            text.setText(message);
            mToast.setView(layout);
            mToast.setGravity(gravity, xOffset, yOffset);
            // Duration is fixed at Toast.LENGTH_LONG for every overload.
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
            VdsAgent.showToast(mToast);
        } else {
            Log.e(Tag, "context must not be null");
        }
    }

    /**
     * 显示提示；在非主线程时切换到 UI 线程显示
     *
     * @param context
     * @param msg
     */
    private void showCommonToastWG(final Context context, final String msg, final int gravity, final int xOffset, final int yOffset) {
        // Compares thread ids to tell whether the caller is on the main thread; both posting paths
        // run show later, so the toast appears only after this method returns.
        long threadIDCurrent = Thread.currentThread().getId();
        long threadIDUI = Looper.getMainLooper().getThread().getId();

        if (threadIDCurrent != threadIDUI) {
            // An Activity context is moved to the UI thread through the Activity. Any other context
            // is posted to the main looper.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        show(context, msg, gravity, xOffset, yOffset);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        show(context, msg, gravity, xOffset, yOffset);
                    }
                });
            }
        } else {
            show(context, msg, gravity, xOffset, yOffset);
        }
    }

    public void setShowAble(boolean showAble) {
        this.showAble = showAble;
    }

    /**
     * Resolves the string resource on the calling thread, before any switch to the main thread; a
     * null context shows nothing and logs nothing.
     */
    public void showToast(Context context, int messageId) {
        if (context != null) {
            showCommonToastWG(context, context.getString(messageId), Gravity.CENTER, 0, 0);
        }
    }

    public void showToast(Context context, String message, int gravity, int xOffset, int yOffset) {
        showCommonToastWG(context, message, gravity, xOffset, yOffset);
    }

    public void showToast(Context context, String message, int gravity) {
        showCommonToastWG(context, message, gravity, 0, 0);
    }

    public void showToast(Context context, String message, int duration, int gravity) {
        showCommonToastWG(context, message, gravity, 0, 0);
    }

    /**
     * Centered with no offset, like the resource-id overload.
     */
    public void showToast(Context context, String message) {
        showCommonToastWG(context, message, Gravity.CENTER, 0, 0);
    }

    /**
     * SafeHandler
     * <p>
     * SafeHandler 是 Handler 的一个代理，
     * SafeHandler 只是简单地将所有收到的消息都丢给原来的 mHandler 去处理，
     * 但是将 mHandler 的 handleMessage 方法用try-catch包住，这样就捕获了可能发生的崩溃。
     */
    private static class SafeToastHandler extends Handler {
        private Handler mImp;

        // 把原来的 mHandler 赋值给了 SafeHandler
        SafeToastHandler(Handler impl) {
            // The wrapper's default Handler constructor binds it to the current thread's looper,
            // which is the main thread because show runs there.
            mImp = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Only BadTokenException is swallowed; any other exception from the original
                // handler still propagates.
                mImp.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                //ignore
            }
        }
    }
}
