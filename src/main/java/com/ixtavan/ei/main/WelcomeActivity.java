/*
 * Decides where the app goes at launch. If the privacy protocol is not yet accepted, it shows the
 * protocol dialog. Once it is accepted, a runnable waits for the UIKit cache and then either opens
 * login or routes the current intent. Shortcut, notification and browser intents go to the main
 * page with a "from" tag, and anything else goes to the main page as a desktop launch. The
 * customSplash and firstEnter flags decide whether onResume, the dialog's dismissal or onNewIntent
 * does the routing, and every route ends by finishing this activity.
 */
package com.ixtavan.ei.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.SysInfoUtil;
import com.ixtavan.ei.me.ui.MeProtocolDialogFragment;
import com.ixtavan.ei.message.utils.IntentUtils;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = "WelcomeActivity";

    /**
     * True from showSplashView until the runnable proceeds. While it is set, onNewIntent only
     * stores the new intent and leaves routing to the runnable.
     */
    private boolean customSplash = false;

    /**
     * Cleared the first time skipToNextPage passes the protocol check, so the runnable is
     * scheduled at most once per instance.
     */
    private boolean firstEnter = true;

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation on every finish path here, including the early
        // exits in onCreate.
        overridePendingTransition(0, 0);
    }

    private boolean agreePrivateProtocol(){
        return AuthManager.getInstance().getPrivateProtocol();
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
            return;
        }

        ImmersionBar.with(this).transparentBar().init();
        Intent intent = getIntent();
        // Launched from the launcher while the app task already exists: just bring the task forward.
        if (!IntentUtils.INSTANCE.hasIntentsToHandle(intent)) {
            if (!isTaskRoot()) {
                String intentAction = intent.getAction();
                Blog.d(TAG, "intentAction:" + intentAction);
                // Only a launcher MAIN intent closes the extra instance. Other intents reaching a
                // non-root instance carry on to the splash flow.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                    WelcomeActivity.this.finish();
                    return;
                }
            }
        }

        Blog.d(TAG, "onCreate：");
        if (savedInstanceState != null) {
            Blog.d(TAG, "savedInstanceState不为空");
            // An empty intent replaces the one being restored, so the intent that first started
            // the activity is not routed again after recreation.
            setIntent(new Intent());
        }
        Blog.d(TAG, "firstEnter：" + firstEnter);
        if (firstEnter) {
            showSplashView();
        } else {
            onIntent();
        }
        // Records a click-type statistics event on each onCreate that gets past the early exits.
        HubbleStatisticsSDK.onEvent(getApplicationContext(), EventType.CLICK.getType(), "6612727326926848", "",
                new HashMap<>());

    }

    @Override
    protected void onResume() {
        super.onResume();
        Blog.d(TAG, "onResume");
        // When the protocol was already accepted, showSplashView returns without a dialog, and
        // this call is what starts the routing.
        skipToNextPage();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        Blog.d(TAG, "onNewIntent");
        // The intent is stored so the runnable, which reads getIntent, routes the latest one even
        // while the splash is still pending.
        setIntent(intent);
        if (!customSplash) {
            onIntent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved view and fragment state, so a recreated
        // activity does not restore the protocol dialog on its own.
        outState.clear();
    }

    private boolean canAutoBlogin() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both the stored account and the stored token must be non-empty.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    private void showSplashView() {
        customSplash = true;
        Blog.d(TAG, "showSplashView");
        if (agreePrivateProtocol()){
            return;
        }
        MeProtocolDialogFragment meProtocolDiaBlogFragment = MeProtocolDialogFragment.newInstance();
        // Dismissal always calls skipToNextPage. If the user did not accept, its protocol check
        // stops there.
        meProtocolDiaBlogFragment.setOnDismissListener(dialog -> skipToNextPage());
        FragmentManager manager = getSupportFragmentManager();
        meProtocolDiaBlogFragment.show(manager, "MeProtocolDiaBlogFragment");
        VdsAgent.showDialogFragment(meProtocolDiaBlogFragment,manager,"MeProtocolDiaBlogFragment");
    }

    private void skipToNextPage(){
        if (!agreePrivateProtocol()) {
            return;
        }
        if (firstEnter) {
            firstEnter = false;
            if (customSplash){
                // With the splash flag set, the first run is posted 10 ms later rather than run
                // inline.
                new Handler().postDelayed(runnable, 10);
            }else {
                runnable.run();
            }
        }
    }
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Retry until the UIKit cache is ready.
            if (!NimUIKit.isInitComplete()) {
                Blog.i(TAG, "wait for uikit cache!");
                // Polls every 100 ms and reposts itself until initialization completes.
                new Handler().postDelayed(this, 100);
                return;
            }
            // Clearing the flag lets onNewIntent route later intents directly.
            customSplash = false;
            if (canAutoBlogin()) {
                onIntent();
            } else {
                Blog.d(TAG, "run: BloginActivity.start(WelcomeActivity.this)");
                // Without saved credentials the user is sent to login, and this activity closes.
                ARouter.getInstance().build("/me/username/login").navigation(WelcomeActivity.this);
                finish();
            }
        }
    };

    private void onIntent() {
        Blog.d(TAG, "onIntent");
        // An empty cached account means no signed-in session. Login opens unless
        // SysInfoUtil.stackResumed reports true, and the activity closes either way.
        if (TextUtils.isEmpty(DemoCache.getAccount())) {
            if (!SysInfoUtil.stackResumed(WelcomeActivity.this)) {
                ARouter.getInstance().build("/me/username/login").navigation(WelcomeActivity.this);
            }
            finish();
        } else {
            Intent parseIntent = getIntent();

            IntentUtils intentUtils = IntentUtils.INSTANCE;
            // The checks run in a fixed order of shortcut, then notification, then browser link,
            // and the first match routes and returns.
            if (intentUtils.hasIntent(parseIntent)) {
                Blog.d(TAG, "intent != null:" + parseIntent);
                if (intentUtils.hasShortCutIntentToHandle(parseIntent)) {
                    Blog.d(TAG, "hasShortCutIntentToHandle dataString:" + parseIntent.getDataString());
                    ARouter.getInstance().build("/app/main")
                            .withString("from", "fromShortCut")
                            .withString("data",parseIntent.getDataString())
                            .navigation(this);
                    finish();
                    return;
                }
                if (intentUtils.hasNotificationIntentToHandle(parseIntent)) {
                    Blog.d(TAG, "hasNotificationIntentToHandle");
                    parseNotifyIntent(parseIntent);
                    return;
                }
                if (intentUtils.hasBrowsableIntentToHandle(parseIntent)) {
                    Uri uri = parseIntent.getData();
                    // The target is the "u" query parameter. For example, a link ending in ?u=abc
                    // forwards "abc". If it is empty, control falls through to the plain main-page
                    // launch.
                    String targetUrl = uri.getQueryParameter("u");
                    Blog.d(TAG, "hasBrowsableIntentToHandle url:" + targetUrl);
                    if (!TextUtils.isEmpty(targetUrl)) {
                        ARouter.getInstance().build("/app/main")
                                .withString("from", "fromBrowsable")
                                .withString("data",targetUrl)
                                .navigation(this);
                        finish();
                        return;
                    }
                }
            }
            // Coming through the runnable, firstEnter is already false, so a null intent here
            // finishes without opening anything.
            if (firstEnter || parseIntent != null){
                Blog.d(TAG, "intent != null || firstEnter == true");
                showMainActivity(null);
            } else {
                finish();
                Blog.d(TAG, "intent == null && firstEnter == false");
            }
        }
    }

    private void parseNotifyIntent(Intent intent) {
        Blog.d(TAG, "parseNotifyIntent");
        ArrayList messages = (ArrayList) intent.getSerializableExtra(
                "com.netease.nim.EXTRA.NOTIFY_CONTENT");

        // A missing list, or one holding more than one message, opens the main page with no
        // payload. Otherwise its first message is forwarded on its own.
        if (messages == null || messages.size() > 1) {
            Blog.d(TAG, "parseNotifyIntent no extra");
            showMainActivity(null);
        } else {
            Blog.d(TAG, "parseNotifyIntent has extra");
            showMainActivity(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages.get(0)));
        }
    }

    private void showMainActivity(Intent extras) {
        Blog.d(TAG, "showMainActivity: ");
        // A non-null intent is used only to carry the notification payload, which is copied into
        // the route and tagged fromNotification. A null one gives a fromDesk launch.
        if (null != extras) {
            ARouter.getInstance().build("/app/main")
                    .withString("from", "fromNotification")
                    .withSerializable("com.netease.nim.EXTRA.NOTIFY_CONTENT", extras.getSerializableExtra(
                            "com.netease.nim.EXTRA.NOTIFY_CONTENT"))
                    .navigation(this);
        } else {
            ARouter.getInstance().build("/app/main")
                    .withString("from", "fromDesk")
                    .navigation(this);
        }
        finish();
    }
}
