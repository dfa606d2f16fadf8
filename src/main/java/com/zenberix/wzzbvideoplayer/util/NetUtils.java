/*
 * Maps a failed request's Throwable to a PlayerError by checking its type in a fixed order, where
 * the first match wins.
 */
package com.zenberix.wzzbvideoplayer.util;

import com.zenberix.wzzbvideoplayer.player.error.PlayerError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failed request into a public player error: 1030 no network / host unknown, 1040 refused
 * (HTTP 403), 1050 timeout, 1060 any other failure.
 */
public class NetUtils {
    public static PlayerError convertException(Throwable throwable) {
        // A null throwable gives "unknown error"; a null getMessage() becomes the text "null"
        // through String.valueOf.
        String message = throwable == null ? "unknown error" : String.valueOf(throwable.getMessage());
        // UnknownHostException and SocketTimeoutException are both IOExceptions, so they must be
        // tested before the general IOException case; moved after it, a timeout would come out as
        // 1030.
        if (throwable instanceof UnknownHostException) {
            return new PlayerError(1030, message);
        }
        if (throwable instanceof SocketTimeoutException) {
            return new PlayerError(1050, message);
        }
        // Retrofit's HttpException is not an IOException, so any status other than 403 falls
        // through to 1060.
        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
            return new PlayerError(1040, message);
        }
        if (throwable instanceof IOException) {
            return new PlayerError(1030, message);
        }
        return new PlayerError(1060, message);
    }
}
