// Stand-in for GrowingIO's SDK (not served): no-op analytics, written from this app's callers.
package com.growingio.android.sdk.autoburry;

/**
 * Tracking hooks. Every caller makes the real framework call itself (show, loadUrl, add, ...)
 * and then reports it here, so each hook only observes and does nothing. Parameters are Object
 * because the hooks see views, dialogs, fragments and transactions of many types.
 */
public final class VdsAgent {
    private VdsAgent() {}

    // clicks and input
    public static void onClick(Object listener, Object view) {}
    public static void lambdaOnClick(Object view) {}
    public static void onItemClick(Object listener, Object parent, Object view, int position, long id) {}
    public static void lambdaOnItemClick(Object parent, Object view, int position, long id) {}
    public static void onCheckedChanged(Object listener, Object button, boolean checked) {}
    public static void onFocusChange(Object listener, Object view, boolean hasFocus) {}
    public static void onStopTrackingTouch(Object listener, Object seekBar) {}
    public static void onMenuItemClick(Object owner, Object item) {}
    public static void handleClickResult(Object result) {}

    // views, windows, dialogs, toasts
    public static void onSetViewVisibility(Object view, int visibility) {}
    public static void showAtLocation(Object popup, Object parent, int gravity, int x, int y) {}
    public static void showAsDropDown(Object popup, Object anchor, int xOffset, int yOffset) {}
    public static void showDialog(Object dialog) {}
    public static void showDialogFragment(Object fragment, Object manager, String tag) {}
    public static void showToast(Object toast) {}

    // web views
    public static void loadUrl(Object webView, String url) {}
    public static void setWebChromeClient(Object webView, Object client) {}
    public static void onProgressChangedStart(Object webView, int progress) {}
    public static void onProgressChangedEnd(Object webView, int progress) {}

    // fragments
    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {}
    public static void onFragmentPause(Object fragment) {}
    public static void onFragmentResume(Object fragment) {}
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {}
    public static void onFragmentShow(Object transaction, Object fragment, Object result) {}
    public static void onFragmentTransactionAdd(Object transaction, Object fragment, String tag, Object result) {}
    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, Object result) {}
    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, String tag, Object result) {}
    public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, Object result) {}

    // components and location
    public static void onNewIntent(Object activity, Object intent) {}
    public static void onBroadcastReceiver(Object receiver, Object context, Object intent) {}
    public static void onServiceStartCommand(Object service, Object intent, int flags, int startId) {}
    public static void onLocationChanged(Object listener, Object location) {}
    public static void onReceiveLocation(Object listener, Object location) {}
}
