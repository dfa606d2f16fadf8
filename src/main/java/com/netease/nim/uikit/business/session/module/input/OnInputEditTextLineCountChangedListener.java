/*
 * Callback reporting a change in the input text's line count.
 */
package com.netease.nim.uikit.business.session.module.input;

public interface OnInputEditTextLineCountChangedListener {
    /**
     * 行数更改
     */
    void onLintCountChanged();
}
