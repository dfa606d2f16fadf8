package com.netease.nim.uikit.api.model;

/**
 * Result of a UIKit call: success flag, the result (null on failure) and the IM response code.
 */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
