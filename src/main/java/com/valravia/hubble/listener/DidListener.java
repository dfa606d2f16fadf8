/*
 * Callback that receives one derived device id string.
 */
package com.valravia.hubble.listener;

public interface DidListener {
    void onResult(String did);
}
