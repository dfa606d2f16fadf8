/*
 * Started for a result by start() with the team id. onCreate builds the member panel and fills it
 * once the team provider returns the member list. Tapping a row or its avatar returns one member
 * at once with RESULT_OK. The add and remove callbacks only update contactSelectedAdapter, the
 * selected-avatar list. The result is read by AitManager.onActivityResult through the request code
 * and the two result keys.
 */
package com.netease.nim.uikit.business.ait.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMemberListPanel;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks the team members to @-mention (typed "@" in a team chat); the result ("data": the picked
 * members, "needInsertAitInText": whether "@" still has to be written) goes back to the chat.
 */
public class AitContactSelectorActivity extends BaseActivity implements TeamMemberDelegate,
        TeamMemberHolderEventListener, TeamMemberListAdapter.AddMemberCallback, TeamMemberListAdapter.RemoveMemberCallback {

    /**
     * AitManager.onActivityResult compares against this value, so both sides must use the same
     * constant.
     */
    public static final int REQUEST_CODE = 0x10;
    public static final String RESULT_DATA = "data";
    public static final String RESULT_NEED_INSERT_AIT = "needInsertAitInText";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_ROBOT = "EXTRA_ROBOT";

    /** A mentioned member. */
    public static class AitMember implements Serializable {
        private final String account;
        private final String name;

        public AitMember(String account, String name) {
            this.account = account;
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }

    private String tid;
    private AdvancedTeamMemberListPanel panel;
    /** The members picked so far (the search rows of TeamSearchAitViewHolder read it). */
    public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;

    public static void start(Context context, String tid, boolean robot) {
        Intent intent = new Intent(context, AitContactSelectorActivity.class);
        intent.putExtra(EXTRA_ID, tid);
        intent.putExtra(EXTRA_ROBOT, robot);
        // Only an Activity can receive the result; from any other context the picker opens as a
        // new task and no onActivityResult follows, so nothing is inserted.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.message_select_members);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_member_grid_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tid = getIntent().getStringExtra(EXTRA_ID);
        contactSelectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
        // The activity itself serves as the panel's delegate, its holder event listener and its
        // add and remove callbacks.
        panel = new AdvancedTeamMemberListPanel(this, tid, this, this, this, this, () -> false);
        NimUIKit.getTeamProvider().fetchTeamMemberList(tid, (success, result, code) -> {
            // The member list can arrive after the screen has closed, so the panel is only updated
            // while the activity is alive and the fetch succeeded.
            if (success && result != null && !isDestroyedCompatible()) {
                panel.updateTeamMember(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lets the panel release what it holds before the activity goes away.
        if (panel != null) {
            panel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public TYPE getListViewType() {
        return TYPE.AIT_LIST;
    }

    @Override
    public void notifySelfPermissionResult(boolean isAdmin, boolean isManager) {
    }

    /** A tapped member goes back to the chat at once. */
    @Override
    public void onHolderViewClick(String account) {
        // Empty accounts and accounts the team provider does not know as members of this team are
        // ignored, so the result only carries a known member.
        if (TextUtils.isEmpty(account) || NimUIKit.getTeamProvider().getTeamMember(tid, account) == null) {
            return;
        }
        ArrayList<AitMember> picked = new ArrayList<>();
        picked.add(new AitMember(account, TeamHelper.getAitName(tid, account)));
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, picked);
        // False because the user already typed "@"; AitManager then inserts just "name " for this
        // single member.
        data.putExtra(RESULT_NEED_INSERT_AIT, false);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onHeadImageViewClick(String account) {
        onHolderViewClick(account);
    }

    @Override
    public void onAddMember(String account) {
        // Selecting or deselecting only changes the avatar strip; no result is sent until a row is
        // tapped.
        contactSelectedAdapter.addContact(account);
    }

    @Override
    public void onRemoveMember(String account) {
        contactSelectedAdapter.removeContact(account);
    }
}
