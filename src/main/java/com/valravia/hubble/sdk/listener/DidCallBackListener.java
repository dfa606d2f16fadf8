/*
 * Callback that receives one did string through its single method, didCallBack.
 */
package com.valravia.hubble.sdk.listener;

public interface DidCallBackListener {
    void didCallBack(String did);
}
