/*
 * Shows a reply-wall message screen. start packs the contact id, session type, customization,
 * search flag, anchor and thread message into intent extras and launches this activity. onCreate
 * reads the account and customization back, then builds a ReplyWallMessageFragment from the same
 * extras and places it in the layout's message container. Activity results go to the fragment and
 * then to the customization, and back presses go to the fragment before the default handling. The
 * remaining lifecycle callbacks only call super and log.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.ReplyWallMessageFragment;
import com.netease.nim.uikit.common.activity.BaseUIActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

@Route(path = "/message/quickwall")
public class ReplyWallMessageActivity extends BaseUIActivity {

    protected String sessionId;

    protected ReplyWallMessageFragment messageFragment;

    private static final String TAG = "ReplyWallMessageActivity";

    private SessionCustomization customization;

    public static void start(Context context, String contactId, SessionTypeEnum sessionType,
                             SessionCustomization customization, IMMessage anchor, IMMessage threadMessage, boolean isFromSearch) {
        // start gives up with an error log when context, anchor or thread message is null;
        // contactId, sessionType and customization may be null and are passed through as they are.
        if (context == null || anchor == null || threadMessage == null) {
            Blog.e(TAG, "parameter is error");
            return;
        }
        Intent intent = new Intent();
        // These extra keys must match what parseIntent reads here and what the fragment reads from
        // its arguments.
        intent.putExtra("account", contactId);
        intent.putExtra("type", sessionType);
        intent.putExtra("customization", customization);
        intent.putExtra("isFromSearch", isFromSearch);
        intent.putExtra("anchor", anchor);
        intent.putExtra("threadMsg", threadMessage);
        intent.setClass(context, ReplyWallMessageActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance is brought forward and receives
        // onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_message_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is null until onCreate assigns it, so results arriving before then skip it.
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs only when there is no fragment or the fragment's
        // onBackPressed returns false.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Blog.d(TAG, "onCreate");
        parseIntent();
        // The fragment returned by switchContent is kept so results and back presses can be
        // forwarded to it.
        messageFragment = (ReplyWallMessageFragment) switchContent(
                fragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Blog.d(TAG, "onDestroy");

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        // This does not call setIntent or parseIntent, so sessionId, customization and the
        // fragment keep the values from the intent that created the activity.
        super.onNewIntent(intent);
        Blog.d(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Blog.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Blog.d(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Blog.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Blog.d(TAG, "onStop");
    }

    private ReplyWallMessageFragment fragment() {
        // 添加fragment
        Bundle extras = getIntent().getExtras();
        ReplyWallMessageFragment fragment = new ReplyWallMessageFragment();
        // The fragment gets the whole extras bundle, so anchor, threadMsg, type and isFromSearch
        // reach it without being parsed here.
        fragment.setArguments(extras);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("account");
        customization = (SessionCustomization) intent.getSerializableExtra("customization");
    }
}
