/*
 * Base type for handlers that act on a bridge message from a web page. Subclasses implement
 * doPerform and may override the empty activity-result hook.
 */
package com.ixtavan.ei.common.jockey;

import android.content.Intent;
import android.webkit.WebView;

import com.baijiahulian.jockeyjs.Jockey;

import java.util.Map;

public abstract class JockeyHandlerWrapper {


    public abstract void doPerform(JockeyWebViewActivity activity, Jockey jockey, WebView webView,
            Map<Object,Object> json);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
