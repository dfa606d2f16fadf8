/*
 * Callback that receives the device id, the OAID, and whether OAID is supported.
 */
package com.valravia.hubble.listener;

public interface IDListener {
    void onResult(String did, String oaid, boolean hasSupportOAID);
}
