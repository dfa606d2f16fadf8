package com.netease.nim.uikit.business.ait.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the team members to @-mention (typed "@" in a team chat); the result ("data": the picked
 * members, "needInsertAitInText": whether "@" still has to be written) goes back to the chat.
 */
public class AitContactSelectorActivity extends BaseActivity {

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

    private final List<TeamMember> members = new ArrayList<>();

    public static void start(Context context, String tid, boolean robot) {
        Intent intent = new Intent(context, AitContactSelectorActivity.class);
        intent.putExtra(EXTRA_ID, tid);
        intent.putExtra(EXTRA_ROBOT, robot);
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
        return R.layout.nim_ait_contact_selector_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tid = getIntent().getStringExtra(EXTRA_ID);
        ListView list = findViewById(R.id.ait_member_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        NimUIKit.getTeamProvider().fetchTeamMemberList(tid, (success, result, code) -> {
            if (!success || result == null) {
                return;
            }
            for (TeamMember member : result) {
                if (!member.getAccount().equals(NimUIKit.getAccount())) {
                    members.add(member);
                    adapter.add(TeamHelper.getAitName(tid, member.getAccount()));
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            TeamMember member = members.get(position);
            ArrayList<AitMember> picked = new ArrayList<>();
            picked.add(new AitMember(member.getAccount(), TeamHelper.getAitName(tid, member.getAccount())));
            Intent data = new Intent();
            data.putExtra(RESULT_DATA, picked);
            data.putExtra(RESULT_NEED_INSERT_AIT, false);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
