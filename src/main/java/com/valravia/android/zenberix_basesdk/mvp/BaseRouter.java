package com.valravia.android.zenberix_basesdk.mvp;

/**
 * What a screen offers its presenters (navigation, other components); each screen defines its own.
 */
public interface BaseRouter {
}
