/*
 * Lets a team member pick other members of the team and promote them to managers. The team id
 * comes from the launching intent; without it the screen shows a toast and closes. An
 * AdvancedTeamMemberListPanel renders the member list, and this activity receives its callbacks.
 * Picks and un-picks reach onAddMember and onRemoveMember, which update the horizontal avatar
 * strip in selectedAdapter and then call refreshSelectCount. That method enables the confirm
 * button only while at least one account is chosen. Confirming calls addManagers, which closes the
 * screen 500 ms after a successful request; onDestroy clears that pending close.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.Blog;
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
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * 添加管理员页面
 */
public class AdvancedTeamAddManagerActivity extends BaseActivity implements TeamMemberDelegate, TeamMemberListAdapter.RemoveMemberCallback, TeamMemberListAdapter.AddMemberCallback, TeamMemberHolderEventListener {

    private static final String TAG = "AddTeamManagerActivity";
    public static final int TEAM_MANAGER_MAX_COUNT = 5;

    /**
     * Created in parseIntentData and stays null when the team id is missing, which is why
     * onDestroy checks it.
     */
    private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;

    private RecyclerView selectedRecyclerView;
    private TextView totalSelectCountTextView;
    private TextView selectedContentTextView;
    private RelativeLayout bottomRelativeLayout;

    /**
     * Holds the accounts picked so far; addManagers and getSelectedMembers both read their list
     * from it.
     */
    public TeamRemoveMemberSelectAvatarAdapter selectedAdapter;

    private String teamId;

    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * The team id is required; an empty id makes the new screen close at once.
     */
    public static void startActivity(Activity activity, String teamId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(activity, AdvancedTeamAddManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_team_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check must come first, because requestData and the avatar-tap listener both use the
        // panel it creates. findViews must also run before setListener, since it creates
        // selectedAdapter.
        if (!parseIntentData()) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        findViews();
        setListener();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed finish() posted by a successful addManagers, so it cannot run after
        // the activity is gone.
        getHandler().removeCallbacksAndMessages(null);
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
        super.onDestroy();
    }

    private boolean parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(teamId)) {
            return false;
        }
        // The activity fills the context slot and four more argument positions, matching the
        // delegate and callback interfaces it implements; the last argument is null.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this, this, this, null);
        return true;
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        totalSelectCountTextView = findViewById(R.id.totalSelectCountTextView);
        // This placeholder is replaced straight away by refreshSelectCount at the end of
        // findViews.
        totalSelectCountTextView.setText(R.string.ok);
        selectedRecyclerView = findViewById(R.id.contact_select_area_grid);
        selectedContentTextView = findViewById(R.id.selectContentTextView);

        bottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);
        bottomRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomRelativeLayout, View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(linearLayoutManager);
        selectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
        selectedRecyclerView.setAdapter(selectedAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
        selectedRecyclerView.addItemDecoration(itemDecoration);

        // Starts in the empty state: strip hidden and confirm button dimmed and inactive.
        refreshSelectCount();
    }

    /**
     * 刷新已选人数及确定按钮上的数字
     */
    private void refreshSelectCount() {
        // The count drives both labels; with 3 picks the strip label reads "3人" and the button
        // "确定(3)".
        int size = selectedAdapter.getItemCount();
        // The strip's parent container is shown or hidden as a whole, not only the RecyclerView.
        View view = (View) selectedRecyclerView.getParent();
        if (size == 0) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
            selectedContentTextView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedContentTextView, View.GONE);
            // Clearing the listener makes the button do nothing while nothing is picked, so an
            // empty list is never submitted; the 0.6 alpha shows it as disabled.
            totalSelectCountTextView.setOnClickListener(null);
            totalSelectCountTextView.setText(getString(R.string.sure));
            totalSelectCountTextView.setAlpha(0.6f);
        } else {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            selectedContentTextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedContentTextView, View.VISIBLE);
            selectedContentTextView.setText(String.format("%s人", size));
            totalSelectCountTextView.setText(String.format("确定(%s)", size));
            totalSelectCountTextView.setAlpha(1f);
            // A new listener replaces the old one on each refresh that has a non-zero count.
            totalSelectCountTextView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                //添加管理员
                addManagers();
            });
        }
    }

    private void addManagers() {
        // The selection is read when the button is clicked. The same list is reused in onSuccess
        // to update the team extension.
        List<String> accountList = selectedAdapter.getSelectedContactItems();
        NIMClient.getService(TeamService.class).addManagers(teamId, accountList)
                .setCallback(new RequestCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> teamMembers) {
                        TeamHelper.updateTeamManagerExtension(teamId, accountList, true);
                        ToastUtils.showSuccessImageToast(getString(R.string.message_add_success));
                        // The screen closes 500 ms after the success toast. onDestroy removes this
                        // callback if the activity dies first.
                        getHandler().postDelayed(() -> finish(), 500);
                    }

                    @Override
                    public void onFailed(int i) {
                        Blog.e(TAG, "addManagers failed coed=" + i);
                        ToastUtils.showToast(getString(R.string.message_add_failed));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Blog.e(TAG, "addManagers failed exception:" + throwable.getMessage());
                        ToastUtils.showToast(getString(R.string.message_add_failed));
                    }
                });
    }

    private void setListener() {
        // Tapping an avatar in the strip un-picks that member. The code finds the matching
        // SELECTED item in the panel's data, resets it to NORMAL, redraws the panel, then reuses
        // onRemoveMember to update the strip and the count.
        selectedAdapter.setEventListener(new TeamMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(String account) {
                for (TeamMemberListAdapter.TeamMemberItem item : advancedTeamMemberListPanel.dataSource) {
                    // Only items tagged SELECTED can match, so tapping an account that is not
                    // selected changes nothing; break stops after the first match.
                    if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED && account.equals(item.getUserInfo().getAccount())) {
                        item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                        advancedTeamMemberListPanel.adapter.notifyDataSetChanged();
                        onRemoveMember(account);
                        break;
                    }
                }
            }

            @Override
            public void onHolderViewClick(String account) {

            }
        });
    }

    private void requestData() {
        // The result arrives asynchronously, so the callback first checks whether the activity was
        // destroyed in the meantime.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, result, code) -> {
            if (isDestroyedCompatible()) {
                return;
            }
            // A failed call or an empty member list leaves the panel unchanged, with no message.
            if (success && result != null && !result.isEmpty()) {
                advancedTeamMemberListPanel.updateTeamMember(result);
            }
        });
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createCancelBackView(this);
    }

    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView(getString(R.string.message_add_manager), context);
    }

    @Override
    public TYPE getListViewType() {
        // Tells the panel to show the list in add-manager selection mode.
        return TYPE.ADD_MANAGER;
    }

    @Override
    public void notifySelfPermissionResult(boolean isAdmin, boolean isManager) {

    }

    @Override
    public void onHeadImageViewClick(String account) {

    }

    @Override
    public void onHolderViewClick(String account) {

    }

    @Override
    public void onRemoveMember(String account) {
        // The strip is updated before the count refresh, because refreshSelectCount reads the new
        // item count.
        selectedAdapter.removeContact(account);
        advancedTeamMemberListPanel.notifyDataSetChanged();
        refreshSelectCount();
    }

    @Override
    public void onAddMember(String account) {
        selectedAdapter.addContact(account);
        // After addContact the new avatar is last, so getItemCount() - 1 is its index; with 4
        // picks the strip scrolls to position 3.
        selectedRecyclerView.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
        refreshSelectCount();
    }

    public List<String> getSelectedMembers() {
        return selectedAdapter.getSelectedContactItems();
    }

    public int getTeamManagerCount() {
        return advancedTeamMemberListPanel.getTeamManagerCount();
    }
}
