/*
 * Shows a team's members and, through a bottom menu, offers adding members and opening the
 * remove-member screen. The panel is built in parseIntentData with this activity as delegate.
 * requestData fetches the members, hands them to the panel and sets the title count. The panel
 * reports admin and manager rights through notifySelfPermissionResult; those flags decide the
 * title text, the more button's visibility and whether removal is offered. Removing one member
 * asks for confirmation, calls TeamService.removeMember, marks the panel changed and fetches
 * again. Cancelling returns RESULT_OK with a flag saying whether membership changed, and child
 * screens and an EventBus event also trigger a refetch.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.event.AddMemberToTeamSuccessEvent;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.data.vo.TeamExtension;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.Subscribe;

/**
 * 群成员列表，底部可添加成员
 */
@Route(path = "/message/advanced/team/member/list")
public class AdvancedTeamMemberListActivity extends BaseActivity implements TeamMemberDelegate, TeamMemberHolderEventListener, TeamMemberListAdapter.RemoveMemberCallback {

    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;
    private ImageView rightView;
    private TextView middleView;
    /**
     * False until the panel calls notifySelfPermissionResult. Before that the title count is shown
     * only if the team config allows it, and the remove option stays hidden.
     */
    private boolean isSelfAdmin;
    private boolean isSelfManager;
    AdvancedTeamMemberListPanel advancedTeamMemberListPanel;

    /**
     * Key for the member-changed boolean, both in the result this screen returns and in the
     * results it reads from child screens.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final int REQUEST_CODE_MEMBER_LIST = 102;

    public static void startActivityForResult(Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(activity, AdvancedTeamMemberListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_member_grid_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntentData()) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        requestData();
    }

    @Override
    protected void onDestroy() {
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
        // Unlike the add-manager screen, one callback position is null here, since this class does
        // not implement AddMemberCallback.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this, null, this, null);
        return true;
    }

    private void requestData() {
        // Also runs after a removal, after a child screen reports a change, and on the add-member
        // event.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, result, code) -> {
            // A failure, an empty result or a destroyed activity leaves the list and title as they
            // were.
            if (success && result != null && !result.isEmpty() && !isDestroyedCompatible()) {
                advancedTeamMemberListPanel.updateTeamMember(result);
                // With 12 members and the viewer a manager, the title becomes "群成员(12)";
                // setRobotCount may then overwrite it.
                if (isSelfAdmin || isSelfManager || TeamSecretConfigHelper.isTeamNumberVisible()) {
                    // middleView is assigned in getMiddleView, so this relies on the title bar
                    // being built before the fetch returns.
                    middleView.setText(String.format("群成员(%s)", result.size()));
                    setRobotCount(result.size());
                } else {
                    middleView.setText(middleView.getResources().getText(R.string.team_member));
                }
            }
        });
    }

    /**
     * 群成员 显示 数字+Bot
     */
    private void setRobotCount(int count) {
        // Subtracts bots from the total. With 12 members of which 2 are bots, the title reads
        // "群成员(10人&2bot)". With no extension data or 0 bots, the plain count set by requestData
        // stays.
        TeamExtension teamExtension = TeamHelper.getTeamExtension(teamId);
        if (teamExtension != null && teamExtension.getTeamRobotMemberDto() != null) {
            int teamRobotCount = teamExtension.getTeamRobotMemberDto().getTeamRobotCount();
            if (teamRobotCount > 0) {
                middleView.setText(String.format("群成员(%s人&%sbot)", count - teamRobotCount, teamRobotCount));
            }
        }
    }

    @Override
    public View getLeftView(Context context) {
        TextView textView = new TextView(this);
        textView.setText("取消");
        textView.setTextColor(Color.parseColor("#6D6E7B"));
        textView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // The panel gets its back handling first; the result then carries the panel's
            // member-changed flag back to the caller.
            advancedTeamMemberListPanel.onBackPressed();
            setResultAndFinish();
        });
        return textView;
    }

    @Override
    public View getMiddleView(Context context) {
        middleView = TitleBarHelper.INSTANCE.createMiddleView("群成员", this);
        return middleView;
    }

    @Override
    public View getRightView(Context context) {
        rightView = new ImageView(this);
        rightView.setImageResource(R.drawable.black_icon_more);
        rightView.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Removal is offered only to admins or managers, and only when the list has more than
            // one entry; with just one member it is hidden.
            showDialog(this, (isSelfAdmin || isSelfManager) && advancedTeamMemberListPanel.dataSource.size() > 1);
        });
        return rightView;
    }

    @Override
    public TYPE getListViewType() {
        return TYPE.LIST;
    }

    @Override
    public void notifySelfPermissionResult(boolean isAdmin, boolean isManager) {
        this.isSelfAdmin = isAdmin;
        this.isSelfManager = isManager;
        if (rightView != null) {
            // rightView is null until getRightView runs. An unknown team leaves the visibility
            // unchanged.
            Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
            if (team != null) {
                // INVISIBLE, not GONE, keeps the title bar layout in place when the viewer may not
                // edit the team.
                rightView.setVisibility(isAdmin || isManager || team.getTeamUpdateMode() == TeamUpdateModeEnum.All ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onHeadImageViewClick(String account) {

    }

    @Override
    public void onHolderViewClick(String account) {
        // Robot accounts open the robot detail screen, and others open a home page by IM code. An
        // account with no user info does nothing.
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo != null) {
            if (userInfo.isRobot()) {
                RobotDetailsActivity.startActivity(this, account);
            } else {
                SessionHelper.startHomePage(this, userInfo.getImCode());
            }
        }
    }

    @Override
    public void onRemoveMember(String account) {
        // The confirmation names the member by their team display name; the remove request is sent
        // only after "确定" is pressed.
        DialogUtils.INSTANCE.showSubmitDialog(this, null, String.format("确定要删除%s么？", TeamHelper.getTeamMemberDisplayName(teamId, account)), "确定", "取消", (v) -> {
            VdsAgent.lambdaOnClick(v);
            NIMClient.getService(TeamService.class).removeMember(teamId, account).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    ToastUtils.showSuccessImageToast(AdvancedTeamMemberListActivity.this, "移除成功");
                    // Sets the flag that setResultAndFinish later returns to the caller, then
                    // reloads the list.
                    advancedTeamMemberListPanel.setMemberChange(true);
                    requestData();
                }

                @Override
                public void onFailed(int i) {
                    ToastUtils.showToast(AdvancedTeamMemberListActivity.this, "移除失败");
                }

                @Override
                public void onException(Throwable throwable) {
                    ToastUtils.showToast(AdvancedTeamMemberListActivity.this, "移除失败");
                }
            });
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Refetches only when the child screen returns RESULT_OK and its intent flags a
            // membership change.
            if (requestCode == 101
                    || requestCode == AdvancedTeamRemoveMemberActivity.REQ_CODE_REMOVE_MEMBER_LIST) {
                boolean isMemberChange = data.getBooleanExtra(EXTRA_DATA, false);
                if (isMemberChange) {
                    requestData();
                }
            }
        }
    }

    private void setResultAndFinish() {
        Intent intent = new Intent();
        // If the panel is null, no extra is added and the caller sees its own default for
        // EXTRA_DATA.
        if (advancedTeamMemberListPanel != null) {
            intent.putExtra(EXTRA_DATA, advancedTeamMemberListPanel.isMemberChange());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void addMemberToTeam(AddMemberToTeamSuccessEvent messageEvent) {
        Log.d("member_event", "收到加人通知: ");
        requestData();
    }

    private void showDialog(final Activity activity, boolean visible) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_default_style);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.message_team_member_list_bottom_dialog, null);
        dialogView.findViewById(R.id.team_member_add_tv).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
            // The contact selector gets the route of this screen, the current member accounts and
            // the team id.
            ARouter.getInstance().build("/contact/select/component")
                    .withString("from", "/message/advanced/team/member/list")
                    .withSerializable("teamMemberAccount", advancedTeamMemberListPanel.getMemberAccounts())
                    .withSerializable("select_team_id", teamId)
                    .navigation(this);
        });

        View removeView = dialogView.findViewById(R.id.team_member_remove_tv);
        int removeVisibility = visible ? View.VISIBLE : View.GONE;
        removeView.setVisibility(removeVisibility);
        VdsAgent.onSetViewVisibility(removeView, removeVisibility);
        removeView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
            // Uses REQ_CODE_REMOVE_MEMBER_LIST so that onActivityResult picks up the result.
            AdvancedTeamRemoveMemberActivity.startActivityForResult(activity, teamId, AdvancedTeamRemoveMemberActivity.REQ_CODE_REMOVE_MEMBER_LIST);
        });

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
        });
        dialog.setContentView(dialogView);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = 0;
        Resources resources = activity.getResources();
        lp.width = resources.getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height; the
        // dialog then spans the screen width at the bottom at that height.
        dialogView.measure(0, 0);
        lp.height = dialogView.getMeasuredHeight();
        w.setAttributes(lp);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }
}
