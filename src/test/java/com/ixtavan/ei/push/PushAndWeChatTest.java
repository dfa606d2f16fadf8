package com.ixtavan.ei.push;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixtavan.ei_platform_channel.EiPlatformChannelPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;

/** The push vendors' entries and the Flutter plugin. */
@RunWith(RobolectricTestRunner.class)
public class PushAndWeChatTest {

    private static String receiverFor(String action) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryBroadcastReceivers(new Intent(action).setPackage("com.ixtavan.ei"), 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    @Test
    public void pushVendorsReachTheirHandlers() {
        assertEquals(XiaoMiPushMessageReceiver.class.getName(), receiverFor("com.xiaomi.mipush.RECEIVE_MESSAGE"));
        assertEquals(BJVIVOPushReceiver.class.getName(), receiverFor("com.vivo.pushclient.action.RECEIVE"));
        assertEquals(BJMeiZuPushReceiver.class.getName(), receiverFor("com.meizu.flyme.push.intent.MESSAGE"));
        List<ResolveInfo> oppo = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE").setPackage("com.ixtavan.ei"), 0);
        assertEquals(BJOppoAppPushMessageService.class.getName(), oppo.get(0).serviceInfo.name);
    }

    /** The Flutter host's part: the plugin attached to a binding answers the Dart side's getPlatformVersion. */
    @Test
    public void flutterPluginAnswersThePlatformVersion() {
        EiPlatformChannelPlugin plugin = new EiPlatformChannelPlugin();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
                RuntimeEnvironment.getApplication(), new BinaryMessenger() {});
        plugin.onAttachedToEngine(binding);
        String[] answer = new String[1];
        plugin.onMethodCall(new MethodCall("getPlatformVersion", null), new MethodChannel.Result() {
            public void success(Object result) { answer[0] = (String) result; }
            public void error(String c, String m, Object d) { answer[0] = "error"; }
            public void notImplemented() { answer[0] = "none"; }
        });
        System.out.println("getPlatformVersion: " + answer[0]);
        plugin.onDetachedFromEngine(binding);
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, answer[0]);
    }
}
