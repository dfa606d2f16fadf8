/*
 * Screen for picking members of one team and removing them in one request. The member list panel
 * reports taps through onAddMember and onRemoveMember. These keep a horizontal strip of selected
 * avatars in step and rebuild the confirm button in the title bar. Tapping an avatar in the strip
 * unmarks that member in the panel and takes the same removal path. The confirm button opens a
 * dialog naming up to three members, and confirming calls TeamService.removeMembers. Both the
 * cancel button and a successful removal finish with RESULT_OK and the panel's member-changed flag
 * under EXTRA_DATA.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.ScrollSpeedLinearLayoutManger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.List;

/**
 * 移除群成员
 */
public class AdvancedTeamRemoveMemberActivity extends BaseActivity implements
        TeamMemberDelegate,
        TeamMemberListAdapter.RemoveMemberCallback,
        TeamMemberListAdapter.AddMemberCallback {

    /**
     * Key for the team id; only startActivityForResult fills it and parseIntentData reads it.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Result key for a boolean telling the caller whether the panel recorded a member change.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final int REQ_CODE_REMOVE_MEMBER_LIST = 104;

    // data
    private String teamId;

    // view
    private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;
    private RecyclerView imageSelectedRecyclerView;
    private TextView rightView;

    // other
    public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;
    private ScrollSpeedLinearLayoutManger linearLayoutManager;

    private void findViews() {
        imageSelectedRecyclerView = findViewById(R.id.contact_select_area_grid);

        // Horizontal layout so the selected avatars form a single scrolling row.
        linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectedRecyclerView.setLayoutManager(linearLayoutManager);
        contactSelectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);

        imageSelectedRecyclerView.setAdapter(contactSelectedAdapter);

        // horizontal divider between the selected avatars
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 0);
        itemDecoration.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
        imageSelectedRecyclerView.addItemDecoration(itemDecoration);

        // Tapping an avatar in the selected strip deselects that member. The first SELECTED item
        // in the panel's data with the same account is reset to NORMAL and the panel redraws. Then
        // onRemoveMember drops the account from the strip and rebuilds the button. Items not
        // tagged SELECTED are skipped, so an account with no selected match changes nothing.
        contactSelectedAdapter.setEventListener(new TeamMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(String account) {
                for (TeamMemberListAdapter.TeamMemberItem contactItem : advancedTeamMemberListPanel.dataSource) {
                    if (contactItem.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED) {
                        if (account.equals(contactItem.getUserInfo().getAccount())) {
                            contactItem.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                            advancedTeamMemberListPanel.adapter.notifyDataSetChanged();
                            onRemoveMember(account);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onHolderViewClick(String account) {
                // do nothing
            }
        });
    }

    /**
     * Returns false when the team id extra is missing or empty, so onCreate can stop before any
     * view or request is set up.
     */
    private boolean parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(teamId)) {
            return false;
        }

        // This activity serves as the delegate and as both the remove and add callbacks, so the
        // panel's selection taps land in onAddMember and onRemoveMember.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(
                this,
                teamId,
                this,
                this,
                this,
                null,
                null);

        return true;
    }

    /**
     * Sends one request for all given accounts. Only success marks the panel as changed and
     * finishes. Failure or an exception just shows a toast and leaves the screen and the selection
     * as they were.
     */
    private void removeFromTeam(final List<String> removeAccounts) {

        NIMClient.getService(TeamService.class).removeMembers(teamId, removeAccounts).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtils.showSuccessImageToast(AdvancedTeamRemoveMemberActivity.this, "移除成功");
                advancedTeamMemberListPanel.setMemberChange(true);
                setResultAndFinish();
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showToast(AdvancedTeamRemoveMemberActivity.this, "移除失败");
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToast(AdvancedTeamRemoveMemberActivity.this, "移除失败");
            }
        });
    }

    private void requestData() {
        // A failed, null or empty fetch leaves the panel as it is. The result is also dropped if
        // the activity was already destroyed when the callback runs.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, result, code) -> {
            if (success && result != null && !result.isEmpty()) {
                if (!isDestroyedCompatible()) {
                    advancedTeamMemberListPanel.updateTeamMember(result);
                }
            }
        });
    }

    /**
     * Always reports RESULT_OK, so the caller learns whether anything was removed from the
     * EXTRA_DATA flag. The flag is left out only when the panel was never created.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (advancedTeamMemberListPanel != null) {
            intent.putExtra(EXTRA_DATA, advancedTeamMemberListPanel.isMemberChange());
        }

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public static void startActivityForResult(final Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(activity, AdvancedTeamRemoveMemberActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void notifySelfPermissionResult(boolean canManage, boolean isOwner) {

    }

    /**
     * Runs after every change to the selection. The count comes from the avatar strip's adapter,
     * so the strip and the button label agree. rightView is the text view stored by getRightView.
     */
    private void updateSubmitButton() {
        int count = contactSelectedAdapter.getItemCount();

        View rootView = (View) (imageSelectedRecyclerView.getParent());

        // With nothing selected, the button is dimmed and loses its click listener, and the
        // strip's parent container is hidden.
        if (count == 0) {
            rightView.setOnClickListener(null);
            rightView.setText("确定(0)");
            rootView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rootView, View.GONE);
            rightView.setAlpha(0.6f);
        } else {
            rightView.setAlpha(1);
            rootView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rootView, View.VISIBLE);
            rightView.setText(String.format("确定(%s)", count + ""));
            // The list is captured now. Because this method runs again on each change, the
            // listener is replaced each time with one holding the newer list.
            List<String> selectedContactItems = contactSelectedAdapter.getSelectedContactItems();
            rightView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                StringBuffer stringBuffer = new StringBuffer();
                // Joins at most three display names, each followed by 、.
                for (int i = 0; i < Math.min(3, selectedContactItems.size()); i++) {
                    stringBuffer.append(TeamHelper.getTeamMemberDisplayName(teamId, selectedContactItems.get(i)));
                    stringBuffer.append("、");
                }
                // Drops the trailing separator. For five accounts A to E this gives A、B、C, and the
                // next step adds 等5人. For two accounts it gives A、B with no suffix.
                stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
                if (selectedContactItems.size() > 3) {
                    stringBuffer.append("等");
                    stringBuffer.append(selectedContactItems.size() + "人");
                }
                DialogUtils.INSTANCE.showSubmitDialog(this, null,
                        String.format("确定要删除%s么？", stringBuffer), "确定", "取消",
                        v11 -> {
                            VdsAgent.lambdaOnClick(v11);
                            // Removal starts only after the user confirms in the dialog.
                            removeFromTeam(selectedContactItems);
                        }, null);
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_member_remove_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntentData()) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }

        findViews();
        requestData();
    }

    @Override
    public View getLeftView(Context context) {
        TextView tv = new TextView(this);
        tv.setText("取消");
        tv.setTextColor(Color.parseColor("#6D6E7B"));
        // Cancel lets the panel run its back handling, then still returns RESULT_OK with the
        // member-changed flag.
        tv.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            advancedTeamMemberListPanel.onBackPressed();
            setResultAndFinish();
        });
        return tv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The panel is null when onCreate stopped early on a missing team id.
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public TYPE getListViewType() {
        // Tells the panel to render its list in removal mode.
        return TYPE.REMOVE_LIST;
    }

    @Override
    public void onAddMember(String account) {
        contactSelectedAdapter.addContact(account);
        updateSubmitButton();
        // Scrolls the strip to its last position after the addition. The panel is then redrawn so
        // the tapped row shows its new state.
        imageSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount() - 1);
        advancedTeamMemberListPanel.notifyDataSetChanged();
    }

    @Override
    public void onRemoveMember(String account) {
        contactSelectedAdapter.removeContact(account);
        updateSubmitButton();
        advancedTeamMemberListPanel.notifyDataSetChanged();
    }

    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView("移除成员", context);
    }

    @Override
    public View getRightView(Context context) {
        View rightView = View.inflate(this, R.layout.nim_action_bar_right_selected_tv, null);
        // Keeps the inner text view, not the inflated root, because updateSubmitButton changes its
        // label, alpha and listener.
        this.rightView = rightView.findViewById(R.id.right_button_tv);
        return rightView;
    }
}
