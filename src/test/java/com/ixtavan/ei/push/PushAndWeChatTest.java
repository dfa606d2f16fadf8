/*
 * Checks three ways into the app under Robolectric. The merged manifest routes each push vendor's
 * broadcast or service action to its handler class. The platform-channel plugin answers
 * getPlatformVersion once attached to a binding. A notification deep link walks the start screens
 * into a chat whose list holds the sent messages exactly once and in send order. The tests share
 * no fields; the chat test resets the IM and signs in on its own before sending.
 */
package com.ixtavan.ei.push;

import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.main.HwPushActivity;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.main.WelcomeActivity;
import com.ixtavan.ei_platform_channel.EiPlatformChannelPlugin;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The push vendors' entries and the Flutter plugin. */
@RunWith(RobolectricTestRunner.class)
public class PushAndWeChatTest {

    /**
     * Resolves the action against the receivers Robolectric's package manager reads from the
     * manifest. Returns the first match's class name, or null when none matches, so an
     * unregistered action fails the equality check with null instead of throwing.
     */
    private static String receiverFor(String action) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage limits the query to the app's own package, so only its manifest entries
        // count.
        List<ResolveInfo> found = pm.queryBroadcastReceivers(new Intent(action).setPackage("com.ixtavan.ei"), 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    @Test
    public void pushVendorsReachTheirHandlers() {
        assertEquals(XiaoMiPushMessageReceiver.class.getName(), receiverFor("com.xiaomi.mipush.RECEIVE_MESSAGE"));
        assertEquals(BJVIVOPushReceiver.class.getName(), receiverFor("com.vivo.pushclient.action.RECEIVE"));
        assertEquals(BJMeiZuPushReceiver.class.getName(), receiverFor("com.meizu.flyme.push.intent.MESSAGE"));
        // This vendor's entry is a service, not a receiver, so it is looked up with
        // queryIntentServices. An empty result fails at get(0) with an index error, not an
        // assertion message.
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
        // Attaching first lets the plugin set itself up against the binding, as the engine would.
        // The call below goes straight to onMethodCall, not through a channel, so a messenger that
        // overrides nothing is enough.
        plugin.onAttachedToEngine(binding);
        // The one-slot array lets the anonymous Result write the reply out of its callbacks. The
        // markers "error" and "none" make a failed or unknown call show up in the assertion
        // message.
        String[] answer = new String[1];
        plugin.onMethodCall(new MethodCall("getPlatformVersion", null), new MethodChannel.Result() {
            public void success(Object result) { answer[0] = (String) result; }
            public void error(String c, String m, Object d) { answer[0] = "error"; }
            public void notImplemented() { answer[0] = "none"; }
        });
        System.out.println("getPlatformVersion: " + answer[0]);
        plugin.onDetachedFromEngine(binding);
        // The expected reply is built from the running SDK's release string: "Android " followed
        // by whatever release the Robolectric device reports.
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, answer[0]);
    }

    /**
     * A tap on a chat's notification, the app not running: the chat lists each of its messages once. The chat's
     * screen is up before its list starts loading (as on a phone busy with the start), so the list's first frame,
     * and its fetch-more row, come while the IM answers the first page.
     */
    @Test
    public void aChatOpenedFromItsNotificationListsEachMessageOnce() throws Exception {
        backend.LocalBackend.start();
        AuthManager.getInstance().setPrivateProtocol(true);
        // Resetting the IM before signing in and sending makes these three messages the chat's
        // whole history. Their UUIDs are kept in send order for the exact comparison at the end.
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
        List<String> sent = Arrays.asList(StandInIM.sendText("ei10002", "ei10001", "one").getUuid(),
                StandInIM.sendText("ei10002", "ei10001", "two").getUuid(), StandInIM.sendText("ei10002", "ei10001", "three").getUuid());

        // The deep link carries the chat's session id and session type 0 as query parameters, the
        // way a tapped notification does.
        Robolectric.buildActivity(HwPushActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixtavanei://hwpush?sessionID=ei10002&sessionType=0"))).setup();
        // Each start screen is moved on in turn. The chat's intent is then the next activity the
        // application records.
        SignIn.next(WelcomeActivity.class);
        SignIn.next(MainActivity.class);
        Intent[] open = new Intent[1];
        Waits.until(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(P2PMessageActivity.class.getName(), open[0].getComponent().getClassName());
        // Calling visible() before start() puts the screen up ahead of the list's load. setup()
        // would call visible() last.
        P2PMessageActivity chat = Robolectric.buildActivity(P2PMessageActivity.class, open[0]).create().visible().start().postCreate(null).resume().get();
        MsgAdapter adapter = (MsgAdapter) ((SwipeRecyclerView) chat.findViewById(com.ixtavan.ei.message.R.id.messageListView)).getOriginAdapter();
        // Waits until there are at least as many rows as sent messages and no fetch-more row is
        // left. A duplicated message makes the list longer than three, so the exact check below
        // catches it.
        Waits.until(() -> adapter.getData().size() >= sent.size() && adapter.getFetchMoreViewCount() == 0);
        assertEquals(sent, adapter.getData().stream().map(IMMessage::getUuid).collect(Collectors.toList()));
    }
}
