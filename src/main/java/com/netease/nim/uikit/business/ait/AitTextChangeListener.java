package com.netease.nim.uikit.business.ait;

/**
 * The input box, told by the AitManager to insert or delete text.
 */
public interface AitTextChangeListener {
    void onTextAdd(String content, int start, int length);

    void onTextDelete(int start, int length);
}
