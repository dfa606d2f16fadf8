/*
 * Hosts one chat fragment built by the subclass's fragment(), reading the chat account and
 * customization from the launch intent. A new intent for a different account replaces the intent
 * and builds a fresh fragment, while the same account keeps the current screen. Activity results
 * go first to the customization, then to the fragment. Back presses go to the fragment first.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.activity.BaseUIActivity;

/**
 * A chat screen: hosts the chat fragment its subclass makes, for the account in the intent
 * ("account"; also "type", "customization", "anchor", "backToSessionListTab", "isFromSearch").
 */
public abstract class BaseMessageActivity extends BaseUIActivity {

    /**
     * Account of the shown chat, from the "account" extra; subclasses compare incoming data
     * against it.
     */
    protected String sessionId;
    private SessionCustomization customization;
    private MessageFragment messageFragment;

    /** The chat fragment, its arguments the intent's extras. */
    protected abstract MessageFragment fragment();

    /** The proximity sensor switches voice playback to the earpiece. */
    protected abstract boolean enableSensor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        messageFragment = (MessageFragment) switchContent(fragment());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("account");
        customization = (SessionCustomization) intent.getSerializableExtra("customization");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String account = intent.getStringExtra("account");
        // A null account, or the one already shown, leaves the screen as it is.
        if (account != null && !account.equals(sessionId)) {
            // another chat: this screen shows it instead
            setIntent(intent);
            // Runs after setIntent, so both this and fragment() read the new intent's extras.
            parseIntent();
            messageFragment = (MessageFragment) switchContent(fragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        // When the chat was opened with backToSessionListTab, the main screen route is opened
        // through ARouter before this screen finishes.
        if (getIntent().getBooleanExtra("backToSessionListTab", false)) {
            ARouter.getInstance().build("/app/main").navigation(this);
        }
        super.onBackPressed();
    }
}
