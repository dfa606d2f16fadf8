/*
 * Takes a tapped system push notification as a URI, copies its query parameters into a map and
 * hands them to the notification click handler, then closes at once without showing anything.
 */
package com.ixtavan.ei.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.netease.nim.demo.mixpush.BJHLDemoPushContentProvider;
import com.netease.nim.demo.mixpush.DemoMixPushMessageHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HwPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        finish();
    }

    void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            Log.e(BJHLDemoPushContentProvider.TAG, "getData null");
            return;
        }
        Set<String> names = uri.getQueryParameterNames();
        // The capacity is twice the parameter count, so 3 parameters give 16 buckets, which the
        // default 0.75 load factor fills only past 12 entries.
        Map<String, String> map = new HashMap<>(names.size() << 1);
        for (String key : names) {
            String value = uri.getQueryParameter(key);
            // Names with no value are left out of the map.
            if (value == null) continue;
            map.put(key, value);
        }

        Log.d(BJHLDemoPushContentProvider.TAG, "系统推送传递的参数map:" + map);
        new DemoMixPushMessageHandler().onNotificationClicked(getApplicationContext(), map);
    }
}
