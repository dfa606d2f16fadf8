/*
 * Callback that reports whether an OAID is available, along with its value.
 */
package com.valravia.hubble.listener;

public interface OAIDListener {
    void onResult(boolean supported, String oaid);
}
