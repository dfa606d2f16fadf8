package com.zenberix.wzzbvideoplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.reactivex.disposables.Disposable;

public class Utils {
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The playable URL of an "enc_url". Plain URLs are played as they are; the "bjcloudvod://"
     * form is decoded by the older VideoItemVideoDataSourceHelper, which is not in the build, so
     * such a URL is passed on unchanged (and fails to play).
     */
    public static String decodeUrl(String url) {
        return url;
    }

    public static Animation loadAnimation(Context context, int animId) {
        return AnimationUtils.loadAnimation(context, animId);
    }

    public static void unSubscribe(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
