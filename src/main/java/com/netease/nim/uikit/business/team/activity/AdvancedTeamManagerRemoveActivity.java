/*
 * Lists a team's managers and lets the user demote them one at a time. onCreate sets up the list
 * with this activity as the adapter's RemoveTeamManagerCallback, then calls requestData.
 * requestData fetches every member, keeps only the managers and maps each one to a row with its
 * display name, avatar and department path. onRemove asks TeamService to remove the tapped
 * manager. On success it shows a toast and calls requestData again, so the list is rebuilt from a
 * new fetch rather than edited in place.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.DeleteTeamManagerDetailData;
import com.netease.nim.uikit.business.team.adapter.RemoveTeamManagerAdapter;
import com.netease.nim.uikit.business.team.adapter.RemoveTeamManagerCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 移除群管理员: the team's managers, each with a remove button (RemoveTeamManagerAdapter).
 */
public class AdvancedTeamManagerRemoveActivity extends BaseActivity implements RemoveTeamManagerCallback {

    /**
     * Key under which start passes the team id; onCreate reads it back.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;
    private RemoveTeamManagerAdapter adapter;

    public static void start(Activity activity, String teamId) {
        activity.startActivity(new Intent(activity, AdvancedTeamManagerRemoveActivity.class).putExtra(EXTRA_ID, teamId));
    }

    @Override
    public String getTitle(Context context) {
        return "移除群管理员";
    }

    @Override
    protected int getLayout() {
        return R.layout.message_activity_remove_team_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_ID);
        RecyclerView recyclerView = findViewById(R.id.rv_team_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its RemoveTeamManagerCallback, so each row's remove
        // button ends up in onRemove.
        adapter = new RemoveTeamManagerAdapter(recyclerView, R.layout.message_item_remove_team_manager, this);
        recyclerView.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        // The fetch callback can run after the screen has closed, which is why it checks
        // isDestroyedCompatible before touching the adapter.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, result, code) -> {
            // On failure, an empty result or a destroyed screen, the list keeps the rows it
            // already had.
            if (!success || result == null || isDestroyedCompatible()) {
                return;
            }
            List<DeleteTeamManagerDetailData> managers = new ArrayList<>();
            for (TeamMember member : result) {
                // The owner and normal members are skipped, so a team without managers gives an
                // empty list.
                if (member.getType() != TeamMemberType.Manager) {
                    continue;
                }
                // When no user info is found, the avatar and department path fall back to empty
                // strings.
                SessionListBean info = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(member.getAccount());
                // TeamHelper gives "我" for the signed-in account, otherwise the team nick or the
                // user's name.
                managers.add(new DeleteTeamManagerDetailData(member.getAccount(),
                        TeamHelper.getTeamMemberDisplayName(teamId, member.getAccount()),
                        info == null ? "" : info.getAvatar(), info == null ? "" : info.getDepartmentPathName()));
            }
            // Replaces the whole list, so a manager removed elsewhere also disappears on the next
            // fetch.
            adapter.setNewData(managers);
        });
    }

    @Override
    public void onRemove(int position) {
        String account = adapter.getItem(position).getAccount();
        // Removes one account per request: the one in the tapped row.
        NIMClient.getService(TeamService.class).removeManagers(teamId, Collections.singletonList(account))
                .setCallback(new RequestCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> members) {
                        ToastUtils.showSuccessImageToast(AdvancedTeamManagerRemoveActivity.this, "移除成功");
                        // A new fetch makes the demoted account drop out because it is no longer a
                        // Manager.
                        requestData();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 802 shows the no-permission text; any other code shows the generic
                        // failure toast.
                        ToastUtils.showToast(AdvancedTeamManagerRemoveActivity.this, code == 802 ? getString(R.string.no_permission) : "移除失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.showToast(AdvancedTeamManagerRemoveActivity.this, "移除失败");
                    }
                });
    }
}
