/*
 * Callback that gets a supported flag together with an oaid string.
 */
package com.valravia.hubble.sdk.listener;

public interface OaidCallBackListener {
    void oaidBack(boolean supported, String oaid);
}
