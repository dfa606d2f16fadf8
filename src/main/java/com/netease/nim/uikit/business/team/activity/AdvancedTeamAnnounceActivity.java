/*
 * Opens for one team id passed in the intent and fills an edit box with the team's announcement
 * from the team provider. The user can publish a trimmed new text through the SDK's TeamService.
 * Whether editing is allowed is decided once in onCreate, from the user's own member type and the
 * team's update mode; when it is not, the box is disabled and the save button hidden. publish
 * reports the result with a toast and closes the screen only on success.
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
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * 群公告: shows the team's announcement; the owner, a manager, or anyone when the team's update
 * mode is All, may edit and publish it.
 */
public class AdvancedTeamAnnounceActivity extends BaseActivity {

    private static final String EXTRA_TID = "EXTRA_TID";

    private String teamId;

    /**
     * The id is stored under EXTRA_TID, the key onCreate reads back.
     */
    public static void start(Activity activity, String teamId) {
        activity.startActivity(new Intent(activity, AdvancedTeamAnnounceActivity.class).putExtra(EXTRA_TID, teamId));
    }

    @Override
    public String getTitle(Context context) {
        return "群公告";
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_property_setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_TID);
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        TeamMember me = NimUIKit.getTeamProvider().getTeamMember(teamId, NimUIKit.getAccount());
        // Read-only when the team or the user's own membership is not in the provider. Otherwise
        // owners and managers can edit, and so can every member when the update mode is All.
        boolean editable = team != null && me != null && (me.getType() == TeamMemberType.Owner
                || me.getType() == TeamMemberType.Manager || team.getTeamUpdateMode() == TeamUpdateModeEnum.All);
        EditText editText = findViewById(R.id.team_property_edit);
        TextView saveView = findViewById(R.id.team_property_save);
        // A missing team leaves the box empty.
        editText.setText(team == null ? null : team.getAnnouncement());
        editText.setEnabled(editable);
        saveView.setText("发布");
        saveView.setVisibility(editable ? TextView.VISIBLE : TextView.GONE);
        // Text is trimmed before sending, so "  hello " publishes as "hello", and spaces alone
        // publish an empty announcement.
        saveView.setOnClickListener(v -> publish(editText.getText().toString().trim()));
    }

    private void publish(String announcement) {
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Announcement, announcement)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ToastUtils.showSuccessImageToast(AdvancedTeamAnnounceActivity.this, R.string.update_success);
                        // The screen closes only after the server accepts the change; a failure
                        // keeps it open with the typed text intact.
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 802 gets the no-permission message. Any other code fills the
                        // update-failed template, e.g. 500 gives that message with 500.
                        ToastUtils.showToast(AdvancedTeamAnnounceActivity.this, code == 802 ? getString(R.string.no_permission)
                                : String.format(getString(R.string.update_failed), code));
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // An exception carries no code, so -1 fills the same template.
                        ToastUtils.showToast(AdvancedTeamAnnounceActivity.this, String.format(getString(R.string.update_failed), -1));
                    }
                });
    }
}
