/*
 * Shows app-wide toasts that always pair a text with an icon, through CommonUtilKt.showImageToast.
 * Resource-id overloads turn the id into text with getString, then hand off to the matching String
 * overload. Overloads without a Context use the application from AppConfig.INSTANCE, so AppConfig
 * must hold the application before any of them is called.
 */
package com.ixtavan.ei.library.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixtavan.ei.library.R;
import com.ixtavan.ei.library.config.AppConfig;

/**
 * 全局的Toast显示
 */
public class ToastUtils {

    /**
     * Private constructor keeps the class a static-only holder.
     */
    private ToastUtils() {

    }


    /**
     * Failure toasts use the exclamation-mark icon and leave the duration to the two-argument
     * showImageToast.
     */
    public static void showFailImageToast(Context context, String text) {
        CommonUtilKt.showImageToast(text, R.drawable.library_icon_exclamatory_mark);
    }

    public static void showParamsErrorToast() {
        showToast("参数错误");
    }

    /**
     * Success toasts use the submit-success icon and leave the duration to the two-argument
     * showImageToast.
     */
    public static void showSuccessImageToast(Context context, String text) {
        CommonUtilKt.showImageToast(text, R.drawable.library_icon_submit_success);
    }

    public static void showToast(String text) {
        showToastInner(AppConfig.INSTANCE.getApplication(), text);
    }

    /**
     * Every plain showToast call ends here, with the same exclamation-mark icon as failure toasts
     * and Toast.LENGTH_SHORT.
     */
    private static void showToastInner(Context context, String text) {
        CommonUtilKt.showImageToast(text, R.drawable.library_icon_exclamatory_mark, Toast.LENGTH_SHORT);
    }

    /**
     * Same icon as showToastInner, but with Toast.LENGTH_LONG.
     */
    public static void showToastLong(Context context, String text) {
        CommonUtilKt.showImageToast(text, R.drawable.library_icon_exclamatory_mark, Toast.LENGTH_LONG);
    }

    /**
     * The id is resolved with the caller's context, then passed on as text.
     */
    public static void showFailImageToast(Context context, int resId) {
        showFailImageToast(context, context.getString(resId));
    }

    public static void showSuccessImageToast(Context context, int resId) {
        showSuccessImageToast(context, context.getString(resId));
    }

    /**
     * With no context given, the application from AppConfig resolves the string.
     */
    public static void showToast(int resId) {
        AppConfig config = AppConfig.INSTANCE;
        showToastInner(config.getApplication(), config.getApplication().getString(resId));
    }

    public static void showToastLong(Context context, int resId) {
        showToastLong(context, context.getString(resId));
    }

    public static void showFailImageToast(String text) {
        showFailImageToast(AppConfig.INSTANCE.getApplication(), text);
    }

    public static void showSuccessImageToast(int resId) {
        AppConfig config = AppConfig.INSTANCE;
        showSuccessImageToast(config.getApplication(), config.getApplication().getString(resId));
    }

    public static void showToast(Context context, String text) {
        showToastInner(context, text);
    }

    public static void showFailImageToast(int resId) {
        AppConfig config = AppConfig.INSTANCE;
        showFailImageToast(config.getApplication(), config.getApplication().getString(resId));
    }

    public static void showSuccessImageToast(String text) {
        showSuccessImageToast(AppConfig.INSTANCE.getApplication(), text);
    }

    public static void showToast(Context context, int resId) {
        showToastInner(context, context.getString(resId));
    }

}
