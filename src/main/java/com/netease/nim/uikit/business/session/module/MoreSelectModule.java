/*
 * Single-method callback that receives a boolean for the more-select state.
 */
package com.netease.nim.uikit.business.session.module;

public interface MoreSelectModule {

    void setIsMoreSelect(boolean isMoreSelect);
}
