package com.ixtavan.ei.common;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity;
import com.ixtavan.ei.common.location.ILocationProvider;
import com.ixtavan.ei.common.webbrowser.WebBrowserActivity;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.me.ui.login.LoginActivity;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location provider at /common/location; the H5 page's jockey events. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    @Test
    public void locationProviderAnswersTheDevicesFix() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, an enabled GPS provider and a last known fix let the provider answer
        // from that fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ILocationProvider provider = (ILocationProvider) ARouter.getInstance().build("/common/location").navigation();
        double[] got = new double[2];
        // The coordinates are asserted right after the call, so the provider must call back
        // synchronously.
        provider.requestLocation(app, (lon, lat, address) -> {
            got[0] = lon;
            got[1] = lat;
        });
        assertEquals(116.4, got[0], 1e-6);
        assertEquals(39.9, got[1], 1e-6);
    }

    /** An H5 page as the route /common/jockey_webview opens it. */
    private static JockeyWebViewActivity jockeyPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The route is navigated from the application context, and SignIn.next waits for the
        // started activity, then builds and shows it.
        ARouter.getInstance().build("/common/jockey_webview").withString("url", "http://localhost/h5/jockey.html").navigation(app);
        return SignIn.next(JockeyWebViewActivity.class);
    }

    /**
     * Depth-first search that returns the first WebView found under v, or null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the page's Jockey.send(event, json) does: it loads a jockey:// address, which the WebView hands its client. */
    @SuppressWarnings("deprecation")
    private static void pageSends(WebView web, String event, String json) {
        // The event name becomes the URL's host, with path "/0" and the URL-encoded JSON as the
        // query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jockey://" + event + "/0?" + Uri.encode(json));
    }

    @Test
    public void aPageThatHandlesBackAnswersWithSetPageBack() {
        JockeyWebViewActivity page = jockeyPage();
        WebView web = webView(page.getWindow().getDecorView());
        // the page asks to handle back itself (it sends this once its events are registered)
        Waits.until(() -> {
            pageSends(web, "handleBackEventByH5", "{\"url\":\"" + web.getUrl() + "\"}");
            return !page.getHandleBackEventByH5Urls().isEmpty();
        });
        // While the H5 has claimed back handling, a back key must leave the page open until the H5
        // answers.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        // its answer: go back (BackType 0), and the page, with no history, closes
        pageSends(web, "setPageBack", "{\"BackType\":0}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPagesToPlaybackOpensThePlaybackScreen() {
        JockeyWebViewActivity page = jockeyPage();
        WebView web = webView(page.getWindow().getDecorView());
        Waits.until(() -> {
            pageSends(web, "toPlayback", "{\"roomId\":\"room-7\",\"partnerId\":\"p1\",\"sign\":\"s1\",\"userNumber\":\"10001\",\"videoType\":0}");
            // peekNextStartedActivity does not consume the start, so getNextStartedActivity below
            // reads the same intent.
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        Intent playback = shadowOf(page).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        // The JSON roomId must end up as the entityNumber of the playback engine's first parameter
        // set.
        assertEquals("room-7", ZenbeRixPlayBackEngine.getInstance().getParams().get(0).getVideoInfoParams().entityNumber);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aLingxiLinkHandsTheAuthorizationCodeOnlyToTheAppsOwnHost() throws Exception {
        // start() returns the backend's base URL, and the paths below are appended to it directly.
        String host = backend.LocalBackend.start();
        SignIn.as("ei10001", "Lin Xiao");
        JockeyWebViewActivity page = jockeyPage();
        WebView web = webView(page.getWindow().getDecorView());
        // the page asks for a login on a page of the app's backend: that page is loaded with the user's code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lingxi-internal://auth?redirectUri=" + Uri.encode(host + "h5/cb.html"));
        String withCode = host + "h5/cb.html?authorizationCode=";
        // The authorization code is filled in after the link is handled, so the test waits for the
        // loaded URL to change.
        Waits.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(withCode));
        String own = shadowOf(web).getLastLoadedUrl();
        assertTrue(own, own.startsWith(withCode));
        // the same for another host (the code is asked for while the link is handled): it is not loaded, and gets no code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lingxi-internal://auth?redirectUri=" + Uri.encode("https://other.example/cb"));
        // After the main looper runs, the last loaded URL must still be the own-host one, so the
        // other host was never loaded.
        ShadowLooper.idleMainLooper();
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aThirdSystemPageGetsTheUsersTokenOnlyOnTheAppsOwnHost() throws Exception {
        String host = backend.LocalBackend.start();
        SignIn.as("ei10001", "Lin Xiao");
        Application app = RuntimeEnvironment.getApplication();
        // The same DIDI_REQUEST path is opened once on the backend's host and once on another
        // host.
        for (String url : new String[]{host + WebBrowserActivity.DIDI_REQUEST, "https://other.example/" + WebBrowserActivity.DIDI_REQUEST}) {
            WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class,
                    WebBrowserActivity.Companion.getIntent(app, false, url, "")).setup().get();
            org.robolectric.shadows.ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(url));
            java.util.Map<String, String> headers = web.getLastAdditionalHttpHeaders();
            String token = headers == null ? null : headers.get("Authorization");
            // Only the own-host URL may carry "Bearer " plus the access token. For the other host,
            // the Authorization header, or the whole header map, must be absent.
            assertEquals(url, url.startsWith(host) ? "Bearer " + AuthManager.getInstance().getAccessToken() : null, token);
        }
    }

    @Test
    public void aPagesForceLogoutLeavesOnlyTheLoginOpen() throws Exception {
        backend.LocalBackend.start();
        SignIn.as("ei10001", "Lin Xiao");
        // MainActivity is built so that the test can check that the forced logout finishes it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the starts MainActivity made, so SignIn.next inside jockeyPage finds the jockey
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JockeyWebViewActivity page = jockeyPage();
        WebView web = webView(page.getWindow().getDecorView());
        Waits.until(() -> {
            pageSends(web, "forceLogout", "{}");
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A forced logout must leave the stored access token empty.
        assertEquals("", AuthManager.getInstance().getAccessToken());
        assertTrue(page.isFinishing() && main.isFinishing());
    }
}
