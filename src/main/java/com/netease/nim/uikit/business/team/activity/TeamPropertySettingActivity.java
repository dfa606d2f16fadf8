/*
 * Edits one team field in a single text box and saves it through TeamService.updateTeam. There are
 * two ways to start it. The overload with a request code always opens the screen editable and
 * returns a result. The other opens it editable or read-only and returns no result. When the
 * screen is read-only, the box is disabled and the save button hidden. save rejects an empty name,
 * writes the trimmed text and, on success, returns it with RESULT_OK and closes; failures only
 * show a toast and keep the screen open.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

/**
 * Edits one field of a team (its name, or the text the info screen keeps under Introduce) and
 * saves it to the team; the saved text goes back to the caller under EXTRA_DATA. Without the right
 * to edit, the value is only shown.
 */
public class TeamPropertySettingActivity extends BaseActivity {

    /**
     * Carries the initial value in and the saved value back out.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_TID = "EXTRA_TID";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    /**
     * A missing flag reads as false, so the screen is read-only by default.
     */
    private static final String EXTRA_EDITABLE = "EXTRA_EDITABLE";

    private String teamId;
    private TeamFieldEnum field;

    /**
     * Always editable; the saved value comes back to the caller through onActivityResult.
     */
    public static void start(Activity activity, String teamId, TeamFieldEnum field, String initialValue, int requestCode) {
        activity.startActivityForResult(intent(activity, teamId, field, initialValue, true), requestCode);
    }

    /**
     * Uses startActivity, so even a successful save sends nothing back to the caller.
     */
    public static void start(Activity activity, String teamId, TeamFieldEnum field, String initialValue, boolean editable) {
        activity.startActivity(intent(activity, teamId, field, initialValue, editable));
    }

    private static Intent intent(Activity activity, String teamId, TeamFieldEnum field, String initialValue, boolean editable) {
        return new Intent(activity, TeamPropertySettingActivity.class)
                .putExtra(EXTRA_TID, teamId)
                .putExtra(EXTRA_FIELD, field)
                .putExtra(EXTRA_DATA, initialValue)
                .putExtra(EXTRA_EDITABLE, editable);
    }

    @Override
    public String getTitle(Context context) {
        // Only Name gets the first title; every other field shows the second one.
        return getIntent().getSerializableExtra(EXTRA_FIELD) == TeamFieldEnum.Name ? "群名称" : "群昵称";
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_property_setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_TID);
        // The field is stored as Serializable in intent(), so it is cast back to TeamFieldEnum
        // here.
        field = (TeamFieldEnum) getIntent().getSerializableExtra(EXTRA_FIELD);
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
        EditText editText = findViewById(R.id.team_property_edit);
        TextView saveView = findViewById(R.id.team_property_save);
        editText.setText(getIntent().getStringExtra(EXTRA_DATA));
        editText.setEnabled(editable);
        saveView.setVisibility(editable ? TextView.VISIBLE : TextView.GONE);
        // The text is trimmed, so a name of only spaces becomes "" and is caught by the empty
        // check in save.
        saveView.setOnClickListener(v -> save(editText.getText().toString().trim()));
    }

    private void save(String value) {
        // Only the name must not be empty; other fields can be saved as "".
        if (field == TeamFieldEnum.Name && value.isEmpty()) {
            ToastUtils.showToast("群名称不能为空");
            return;
        }
        NIMClient.getService(TeamService.class).updateTeam(teamId, field, value).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtils.showSuccessImageToast(TeamPropertySettingActivity.this, R.string.update_success);
                // The trimmed value is returned, which can differ from what the box showed.
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, value));
                finish();
            }

            @Override
            public void onFailed(int code) {
                // Code 802 shows the no-permission text; any other code is formatted into the
                // update_failed text.
                ToastUtils.showToast(TeamPropertySettingActivity.this, code == 802 ? getString(R.string.no_permission)
                        : String.format(getString(R.string.update_failed), code));
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions have no result code, so -1 is formatted into the same message.
                ToastUtils.showToast(TeamPropertySettingActivity.this, String.format(getString(R.string.update_failed), -1));
            }
        });
    }
}
