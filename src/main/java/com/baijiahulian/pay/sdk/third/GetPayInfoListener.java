package com.baijiahulian.pay.sdk.third;

/**
 * Given by the caller of a pay: the pay screen asks it to show or hide its loading while it talks to
 * the pay API (without one, the pay screen shows its own progress).
 */
public interface GetPayInfoListener {
    void showLoading();

    void hideLoading();
}
