/*
 * Collects the text of a read-receipt message for a team. startActivity opens the screen for a
 * result, with the team id in the intent. The save button trims the typed text and, if anything is
 * left, returns it with RESULT_OK and closes the screen.
 */
package com.netease.nim.demo.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;

/**
 * Writes the text of a read-receipt message for a team; the text goes back to the chat's ack
 * action under "extra_content", which sends it.
 */
public class SendAckMsgActivity extends BaseActivity {

    public static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_ID = "EXTRA_ID";

    public static void startActivity(Activity activity, String teamId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SendAckMsgActivity.class).putExtra(EXTRA_ID, teamId), requestCode);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.input_panel_ack_msg);
    }

    @Override
    protected int getLayout() {
        // Reuses the team property editing layout, which supplies the edit box and save button
        // looked up in onCreate.
        return R.layout.nim_team_property_setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText editText = findViewById(R.id.team_property_edit);
        findViewById(R.id.team_property_save).setOnClickListener(v -> {
            String content = editText.getText().toString().trim();
            // Blank or whitespace-only text keeps the screen open with no result set.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTENT, content));
            finish();
        });
    }
}
