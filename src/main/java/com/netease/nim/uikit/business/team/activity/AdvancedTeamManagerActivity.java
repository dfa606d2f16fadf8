/*
 * Builds the screen where a team's owner or managers change its settings, and reacts to their
 * choices. onCreate reads the team id and the caller's role from the Intent and finishes at once
 * if either, or the cached team, is missing. Otherwise it builds the rows, wires the listeners and
 * loads the history-visibility label from the team extension. Switch flips and row taps go through
 * onCheckedChanged and onClick to either the messaging SDK's TeamService or the app's
 * TeamApiRepository. A failed request flips its switch back through switchBt. Rows that only the
 * owner can use are bound only when the role is Owner, and every later use of those views checks
 * the same role.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.data.vo.TeamMemberVisibleRequest;
import com.ixtavan.ei.common.data.vo.TeamNumberVisibleRequest;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.common.utils.RockUtils;
import com.ixtavan.ei.common.utils.ViewUtils;
import com.ixtavan.ei.common.view.SwitchButton;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.NetworkUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.TransferTeamActivity;
import com.ixtavan.ei.message.data.repo.TeamApiRepository;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级群管理
 */
public class AdvancedTeamManagerActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private static final String TAG = "AdvancedTeamManagerActivity";

    private static final String EXTRA_ID = "EXTRA_ID";

    private static final String EXTRA_IDENTITY = "EXTRA_IDENTITY";

    /**
     * Id of the team being managed, read from EXTRA_ID. Every SDK call and every screen launched
     * from here uses it.
     */
    private String teamId;

    /**
     * Team taken from the provider cache when the screen is created. initView reads its update
     * mode once; later refreshes fetch the team from the provider again instead of using this
     * field.
     */
    private Team team;

    /**
     * Role passed in by the caller, not looked up again. Only Owner unlocks the manager list,
     * transfer and dismiss rows, so the fields bound in that branch stay null for any other role.
     */
    private TeamMemberType myTeamMemberType;

    private SwitchButton adminManagerButton;

    private SwitchButton teamNumberVisibleButton;

    private SwitchButton teamMemberVisibleButton;

    private View historySettingItemRoot;

    private TextView historySettingTv;

    private View disableSendMsgItemRoot;

    private TextView teamMuteTip;

    private View settingManagerItemRoot;

    private LinearLayout teamManagerContainer;

    private View transferCreatorItemRoot;

    private TextView dismissTeamTv;

    /**
     * Holds the Rx subscriptions from the two visibility requests so onDestroy can dispose them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 清空界面上的群管理者头像列表
     */
    private void clearTeamManagerContainerView(){
        teamManagerContainer.removeAllViews();
    }

    /**
     * Builds the trailing "add" tile of the manager avatar row, which opens the add-manager
     * screen. The margin must equal the avatar spacing so the tile lines up with the avatars
     * before it.
     */
    private View createAddView(int marginLeft){
        FrameLayout teamManagerAvatarItem = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer,false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) teamManagerAvatarItem.getLayoutParams();
        layoutParams.setMargins(marginLeft,0,0,0);
        Glide.with(this)
                .load(R.drawable.message_team_member_info_item_add_icon_bg)
                .apply(GlideUtils.getCommonRequestOptions())
                .into((ImageView)teamManagerAvatarItem.getChildAt(0));
        teamManagerAvatarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTeamAddManagerActivity.startActivity(AdvancedTeamManagerActivity.this,teamId);
            }
        });
        return teamManagerAvatarItem;
    }

    /**
     * Builds the "remove" tile that follows the add tile and opens the manager-removal screen. It
     * is inflated with the same layout and spacing as the avatars.
     */
    private View createDeleteView(int marginLeft){
        FrameLayout teamManagerAvatarItem = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer,false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) teamManagerAvatarItem.getLayoutParams();
        layoutParams.setMargins(marginLeft,0,0,0);
        Glide.with(this)
                .load(R.drawable.message_team_member_info_item_del_icon_bg)
                .apply(GlideUtils.getCommonRequestOptions())
                .into((ImageView)teamManagerAvatarItem.getChildAt(0));
        teamManagerAvatarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTeamManagerRemoveActivity.start(AdvancedTeamManagerActivity.this,teamId);
            }
        });
        return teamManagerAvatarItem;
    }

    /**
     * Dismisses the team when the user confirms in the dialog from onClick. It checks the network
     * before calling the SDK, so an offline tap only shows a toast.
     */
    private void dismissTeam() {
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showFailImageToast("无网络连接");
            return;
        }
        NIMClient.getService(TeamService.class).dismissTeam(teamId)
                .setCallback(
                        new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                // Returns the dismiss reason to the launching activity so it can
                                // react to the team being gone. The local recent-contact entry and
                                // chat history are then removed before the screen closes.
                                setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON",
                                        RESULT_EXTRA_REASON_DISMISS));
                                ToastUtils.showSuccessImageToast(
                                        AdvancedTeamManagerActivity.this, R.string.dismiss_team_success);
                                NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
                                NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                                finish();
                            }

                            @Override
                            public void onFailed(int code) {
                                ToastUtils.showFailImageToast(AdvancedTeamManagerActivity.this, R.string.dismiss_team_failed);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                exception.printStackTrace();
                                ToastUtils.showFailImageToast(
                                        AdvancedTeamManagerActivity.this, R.string.dismiss_team_failed);
                            }
                        });
    }

    /**
     * 通过Intent获取群信息
     */
    private boolean getTeamInfo(){
        // Reads the three inputs that onCreate needs. It returns true only when the id is
        // non-empty, the team is in the provider cache and a role was passed. For example, a known
        // id without EXTRA_IDENTITY gives false.
        teamId = getIntent().getStringExtra(EXTRA_ID);
        team = NimUIKit.getTeamProvider().getTeamById(teamId);
        myTeamMemberType = (TeamMemberType) getIntent().getSerializableExtra(EXTRA_IDENTITY);
        return TextUtils.isEmpty(teamId) || team==null || myTeamMemberType==null ? false : true;
    }

    /**
     * 获取群管理者列表
     */
    private List<String> getTeamManagerAvatarList(){
        // Keeps only members whose type is Manager, so the Owner's own avatar is not listed.
        List<TeamMember> teamMemberList = NimUIKit.getTeamProvider().getTeamMemberList(teamId);
        List<String> avatarList = new ArrayList<>();
        for(TeamMember teamMember:teamMemberList){
            if(TeamMemberType.Manager == teamMember.getType()){
                SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(teamMember.getAccount());
                if(userInfo != null){
                    avatarList.add(userInfo.getAvatar());
                }else{
                    // An unknown user still adds an empty entry. This keeps one avatar slot per
                    // manager, and Glide then loads nothing into that slot.
                    avatarList.add("");
                }

            }
        }
        return avatarList;
    }

    private void initView() {
        View adminManagerLayout = findViewById(R.id.admin_manager_layout);
        TextView onlyAdminTitleTv = adminManagerLayout.findViewById(R.id.title_tv);
        onlyAdminTitleTv.setText(R.string.message_only_admin_can_option);
        adminManagerButton = (SwitchButton) adminManagerLayout.findViewById(R.id._switchbutton);
        // The switch is on when only managers may edit team info. switchBt sets it without firing
        // onCheckedChanged, so opening the screen sends no update request.
        switchBt(adminManagerButton, team.getTeamUpdateMode() == TeamUpdateModeEnum.Manager);

        setTeamSecretView();
        historySettingItemRoot = findViewById(R.id.team_manager_newmeber_setting_layout);
        TextView historySettingTitleTv = historySettingItemRoot.findViewById(R.id.item_title);
        historySettingTitleTv.setText(R.string.message_new_member_message_setting);
        historySettingTv = historySettingItemRoot.findViewById(R.id.item_detail);

        disableSendMsgItemRoot = findViewById(R.id.disable_send_msg_setting_layout);
        TextView disableSendMsgTitleTv = disableSendMsgItemRoot.findViewById(R.id.item_title);
        disableSendMsgTitleTv.setText(R.string.message_team_mute);
        teamMuteTip = disableSendMsgItemRoot.findViewById(R.id.item_detail);

        // Owner-only rows are found and made visible here. Non-owners keep them in their layout
        // default state, and the matching fields stay null.
        if(myTeamMemberType == TeamMemberType.Owner){
            settingManagerItemRoot = findViewById(R.id.team_manager_setting_admin_layout);
            TextView manageTitleTv = settingManagerItemRoot.findViewById(R.id.item_title);
            manageTitleTv.setText(R.string.message_team_manager);
            TextView manageDetailTv = settingManagerItemRoot.findViewById(R.id.item_detail);
            manageDetailTv.setText(R.string.message_add_team_manager);
            settingManagerItemRoot.setVisibility(View.VISIBLE);
            teamManagerContainer = findViewById(R.id.ll_teamManagerContainer);

            transferCreatorItemRoot = findViewById(R.id.transfer_creator_layout);
            TextView transferCreatorTitleTv = transferCreatorItemRoot.findViewById(R.id.item_title);
            transferCreatorTitleTv.setText(R.string.message_transfer_team_creator);
            transferCreatorItemRoot.setVisibility(View.VISIBLE);

            dismissTeamTv = findViewById(R.id.min_advanced_team_manager_out_team_tv);
            View dismissCantainerRoot = (View) dismissTeamTv.getParent();
            dismissCantainerRoot.setVisibility(View.VISIBLE);
        }
        SmartRefreshLayout swipeRefreshLayout=findViewById(R.id.smartRefreshLayout);
        ViewUtils.setOverScrollBounce(swipeRefreshLayout);
    }

    /**
     * Fetches the team from the server and shows its history-visibility setting. When the key is
     * missing, empty or cannot be parsed, and when the request fails, the label falls back to "all
     * can look".
     */
    private void queryTeamExtension(String teamId) {
        if(TextUtils.isEmpty(teamId)){
            return;
        }
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                try {
                    Map<String, Object> extMap = TeamHelper.parseTeamExtension(team);
                    Blog.d("guo", "群扩展字段:" + extMap);
                    if (extMap != null &&
                            extMap.containsKey("historyMessageSetting")) {
                        if(!TextUtils.isEmpty(extMap.get("historyMessageSetting").toString())){
                            // The value goes through Float before the int cast, so text such as
                            // "2.0" reads as 2, the same as "2". A value that matches none of the
                            // three constants leaves the label as it was.
                            int historyIndex = (int)Float.parseFloat(extMap.get("historyMessageSetting").toString());
                            if(Extras.Message_Can_Not_Look==historyIndex){
                                historySettingTv.setText(getResources().getString(R.string.message_no_can_look));
                            }else if(Extras.Message_All_Look==historyIndex){
                                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                            }else if(Extras.Message_Three_Day_Look==historyIndex){
                                historySettingTv.setText(getResources().getString(R.string.message_three_can_look));
                            }
                        }else{
                            historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                        }
                    } else {
                        historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                }
            }

            @Override
            public void onFailed(int code) {

                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                // Code 802 picks the out-of-permission message. Any other failure code shows the
                // generic "get team info failed" toast.
                if (code == 802) {
                    ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                } else {
                    ToastUtils.showToast(R.string.get_team_info_fail);
                }
            }

            @Override
            public void onException(Throwable exception) {
                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                ToastUtils.showToast(R.string.get_team_info_fail);
            }
        });
    }

    /**
     * 刷新群禁言提示语
     */
    private void refreshMuteTip(){
        // Reads the team again from the provider so a mute change made on the mute screen shows
        // after onResume, instead of using the team cached in onCreate.
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if(team != null && team.isAllMute()){
            teamMuteTip.setText(R.string.message_all_mute_except_manager);
        }else{
            teamMuteTip.setText(R.string.message_all_member_may_speak);
        }
    }

    /**
     * 刷新群管理者头像列表
     */
    private void refreshTeamManagerAvatarList(){
        // Rebuilds the manager avatar row from scratch on each call. This is why onResume can call
        // it repeatedly without creating duplicate tiles.
        clearTeamManagerContainerView();
        // The spacing is chosen so that seven 40dp tiles fit between two 16dp side paddings with
        // six equal gaps. For example, a 1080px screen at density 3 gives (1080 - 96 - 840) / 6 =
        // 24px per gap.
        int space = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(16)*2 - ScreenUtil.dip2px(40)*7)/6;
        List<String> avatarList = getTeamManagerAvatarList();
        for (int i = 0; i < avatarList.size(); i++) {
            FrameLayout teamManagerAvatarItem = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer,false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) teamManagerAvatarItem.getLayoutParams();
            // The first avatar has no left margin, so the row starts flush with its container and
            // each later tile is offset by one gap.
            if(i == 0){
                layoutParams.setMargins(0,0,0,0);
            }else{
                layoutParams.setMargins(space,0,0,0);
            }
            teamManagerContainer.addView(teamManagerAvatarItem);
            Glide.with(this)
                    .load(avatarList.get(i))
                    .apply(GlideUtils.getCommonRequestOptions())
                    .into((ImageView)teamManagerAvatarItem.getChildAt(0));
        }
        // With no managers the row is hidden and the detail text asks the user to add one.
        // Otherwise the detail text is cleared, and the add and remove tiles are appended after
        // the avatars.
        if(avatarList.isEmpty()){
            TextView manageDetailTv = settingManagerItemRoot.findViewById(R.id.item_detail);
            manageDetailTv.setText(R.string.message_add_team_manager);
            teamManagerContainer.setVisibility(View.GONE);
        }else{
            TextView manageDetailTv = settingManagerItemRoot.findViewById(R.id.item_detail);
            manageDetailTv.setText("");
            teamManagerContainer.addView(createAddView(space));
            teamManagerContainer.addView(createDeleteView(space));
            teamManagerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or removes teamDataObserver with the UIKit team observable. onCreate passes true and
     * onDestroy passes false.
     */
    private void registerObservers(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register);
    }

    /**
     * Closes this screen when the managed team is removed, for example after a dismiss made
     * elsewhere. Team updates are ignored here; onResume refreshes the views instead.
     */
    TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {

        @Override
        public void onUpdateTeams(List<Team> teams) {
        }

        @Override
        public void onRemoveTeam(Team team) {
            if(team.getId().equals(teamId)) {
                finish();
            }
        }
    };

    /**
     * Must run after initView, because it attaches listeners to the views initView found. The
     * owner check matches initView, so the owner-only fields, null for other roles, are never
     * used.
     */
    private void setListener() {
        adminManagerButton.setOnCheckedChangeListener(this);
        teamNumberVisibleButton.setOnCheckedChangeListener(this);
        teamMemberVisibleButton.setOnCheckedChangeListener(this);
        historySettingItemRoot.setOnClickListener(this);
        disableSendMsgItemRoot.setOnClickListener(this);
        if(myTeamMemberType == TeamMemberType.Owner){
            settingManagerItemRoot.setOnClickListener(this);
            transferCreatorItemRoot.setOnClickListener(this);
            dismissTeamTv.setOnClickListener(this);
            teamManagerContainer.setOnClickListener(this);
        }
    }

    /**
     * Sends the toggled member-visibility flag, the inverse of the helper's current value, while a
     * loading dialog is shown. The request runs on the io scheduler and its result arrives on the
     * main thread. On error the switch is flipped back through switchBt, so the revert does not
     * start another request.
     */
    private void setTeamMemberVisible(String teamId) {
        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true, R.drawable.library_toast_loading);
        promptDialog.show();
        Disposable disposable = TeamApiRepository.Companion.getInstance().setTeamMemberVisible(new TeamMemberVisibleRequest(teamId, !TeamSecretConfigHelper.isTeamMemberVisible()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        promptDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        switchBt(teamMemberVisibleButton, !teamMemberVisibleButton.isChecked());
                        promptDialog.dismiss();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Same flow as setTeamMemberVisible, but for the member-count visibility flag and its own
     * switch. Success only closes the loading dialog; on error the switch is flipped back as well.
     */
    private void setTeamNumberVisible(String teamId) {
        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true, R.drawable.library_toast_loading);
        promptDialog.show();
        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .setTeamNumberVisible(new TeamNumberVisibleRequest(teamId, !TeamSecretConfigHelper.isTeamNumberVisible()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        promptDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        switchBt(teamNumberVisibleButton, !teamNumberVisibleButton.isChecked());
                        promptDialog.dismiss();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * A switch is on when its helper flag reports "not visible". The section is hidden entirely
     * when RockUtils does not allow team secrecy, and in that case the switches keep their layout
     * default state.
     */
    private void setTeamSecretView() {
        teamNumberVisibleButton = findViewById(R.id.teamNumberButton);
        teamMemberVisibleButton = findViewById(R.id.teamMemberButton);
        LinearLayout teamSecretLayout = findViewById(R.id.ll_team_secret);
        if (RockUtils.isAllowTeamSecret()) {
            teamSecretLayout.setVisibility(View.VISIBLE);
            switchBt(teamNumberVisibleButton, !TeamSecretConfigHelper.isTeamNumberVisible());
            switchBt(teamMemberVisibleButton, !TeamSecretConfigHelper.isTeamMemberVisible());
        } else {
            teamSecretLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a bottom sheet with three history-visibility choices. Each choice checks the network
     * first, writes the setting only when online, and closes the dialog either way.
     */
    private void showDialog(){
        final Dialog dialog = new Dialog(this, R.style.dialog_default_style);
        View view = LayoutInflater.from(this).inflate(R.layout.message_setting_for_new_member, null);
        TextView allCanLook = view.findViewById(R.id.all_can_look);
        TextView threeCanLook = view.findViewById(R.id.three_can_look);
        TextView noCanLook = view.findViewById(R.id.no_can_look);
        noCanLook.setOnClickListener(v->{
            if (NetworkUtil.isNetAvailable(this)){
                updateTeamExtension(Extras.Message_Can_Not_Look);
            }else{
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        allCanLook.setOnClickListener(v->{
            if(NetworkUtil.isNetAvailable(this)){
                updateTeamExtension(Extras.Message_All_Look);
            }else{
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        threeCanLook.setOnClickListener(v->{
            if(NetworkUtil.isNetAvailable(this)){
                updateTeamExtension(Extras.Message_Three_Day_Look);
            }else{
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v->dialog.dismiss());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        // measure(0, 0) measures the view with an unspecified size, so its natural height is used
        // for the window. The width is set to the full screen width.
        view.measure(0,0);
        lp.height = view.getMeasuredHeight();
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Entry point for other screens. Both extras are required, because getTeamInfo closes the
     * screen when either one is missing.
     */
    public static void start(Activity context, String teamId, TeamMemberType identity) {
        Intent intent = new Intent();
        intent.setClass(context, AdvancedTeamManagerActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        intent.putExtra(EXTRA_IDENTITY, identity);
        context.startActivity(intent);
    }

    /**
     * Changes a switch in code without calling onCheckedChanged. The listener is removed, the
     * state is set, and the listener is put back. Without this, every revert or initial state
     * would send a new request.
     */
    private void switchBt(SwitchButton button, boolean isChecked) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(isChecked);
        button.setOnCheckedChangeListener(this);
    }

    /**
     * 更新群的管理权限
     * @param teamUpdateModeEnum  群信息修改权限
     * @param teamInviteModeEnum 群邀请权限
     */
    private void updateTeam(final TeamUpdateModeEnum teamUpdateModeEnum, final TeamInviteModeEnum teamInviteModeEnum) {
        // When offline, the user's flip is undone at once, because onCheckedChanged has already
        // accepted it.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showFailImageToast("无网络连接");
            switchBt(adminManagerButton, !adminManagerButton.isChecked());
            return;
        }
        NIMClient.getService(TeamService.class)
                .updateTeam(teamId, TeamFieldEnum.TeamUpdateMode, teamUpdateModeEnum)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The invite mode is updated only after the update-mode change succeeds,
                        // and its own result is not checked. The success toast depends on the
                        // switch's current state: the manager hint when on, "update success" when
                        // off.
                        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.InviteMode, teamInviteModeEnum);
                        if(adminManagerButton.isChecked()){
                            ToastUtils.showToast(AdvancedTeamManagerActivity.this,R.string.team_manager_hint);
                        }else{
                            ToastUtils.showSuccessImageToast(AdvancedTeamManagerActivity.this, R.string.update_success);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // Any failure reverts the switch; code 802 shows the permission toast.
                        if (code == 802) {
                            adminManagerButton.setOnCheckedChangeListener(null);
                            switchBt(adminManagerButton, !adminManagerButton.isChecked());
                            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                        } else {
                            switchBt(adminManagerButton, !adminManagerButton.isChecked());
                            ToastUtils.showFailImageToast("操作异常");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        adminManagerButton.setOnCheckedChangeListener(null);
                        switchBt(adminManagerButton, !adminManagerButton.isChecked());
                        ToastUtils.showFailImageToast("操作异常");
                        Blog.e(TAG, "updateTeam teamUpdateModeEnum:" + teamUpdateModeEnum.getValue() + " exception:" + exception.getMessage());
                    }
                });
    }

    /**
     * Merges the new history setting into the team's existing extension map, so other keys are
     * kept, and writes it back as JSON. On success it calls queryTeamExtension, so the label shows
     * the value read back from the server. It does nothing if the team is not in the provider
     * cache.
     */
    private void updateTeamExtension(Integer historyMessageSetting){
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if(team == null){
            return;
        }
        Map<String, Object> extMap = TeamHelper.parseTeamExtension(team);
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("historyMessageSetting", historyMessageSetting);
        Gson gson = new Gson();
        String jsonContent = gson.toJson(extMap);
        Blog.d(TAG, "updateTeamExtension:" + jsonContent);
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, jsonContent)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        queryTeamExtension(teamId);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 802 selects the no-permission toast. Every other failure, and any
                        // exception, shows the generic save-failed toast.
                        if (code == 802) {
                            ToastUtils.showFailImageToast(R.string.no_permission);
                        } else {
                            ToastUtils.showFailImageToast("保存失败");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        ToastUtils.showFailImageToast("保存失败");
                    }
                });

    }

    public static final String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Handles flips made by the user; flips from switchBt never reach here. Before anything
        // else, the admin switch is reverted if the current user may not manage the team. Checked
        // maps to Manager for both the update and the invite mode; unchecked maps to All.
        if (buttonView == adminManagerButton) {
            if(!TeamHelper.isEnableManageTeamMySelf(teamId)){
                switchBt(adminManagerButton, !adminManagerButton.isChecked());
                ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                return;
            }
            updateTeam(isChecked ? TeamUpdateModeEnum.Manager : TeamUpdateModeEnum.All,
                    isChecked ? TeamInviteModeEnum.Manager : TeamInviteModeEnum.All);
        }else if(buttonView ==teamNumberVisibleButton){
            setTeamNumberVisible(teamId);
        }else if(buttonView ==teamMemberVisibleButton){
            setTeamMemberVisible(teamId);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id. Dismiss asks for confirmation first, and history and mute
        // settings require management rights. The manager row and the avatar container both open
        // the add-manager screen.
        if(view.getId() == R.id.min_advanced_team_manager_out_team_tv){
            DialogUtils.INSTANCE.showSubmitDialog(this,
                    null, "是否解散群并删除全部聊天记录？", "确定","取消",v -> dismissTeam(),null);
        }else if(view.getId() == R.id.transfer_creator_layout){
            TransferTeamActivity.Companion.start(this,teamId);
        }else if(view.getId() == R.id.team_manager_newmeber_setting_layout){
            if(!TeamHelper.isEnableManageTeamMySelf(teamId)){
                ToastUtils.showFailImageToast(getString(R.string.message_out_of_operation_permission));
                return;
            }
            showDialog();
        } else if (view.getId() == R.id.disable_send_msg_setting_layout){
            if(!TeamHelper.isEnableManageTeamMySelf(teamId)){
               ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                return;
            }
            AdvancedTeamMuteActivity.startActivity(this,teamId);
        } else if(view.getId() == R.id.team_manager_setting_admin_layout || view.getId() == R.id.ll_teamManagerContainer){
            AdvancedTeamAddManagerActivity.startActivity(this,teamId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTeamInfo must run before initView, because initView reads team and myTeamMemberType.
        // On failure the screen finishes before any view or observer is set up.
        if(!getTeamInfo()){
            ToastUtils.showToast(getString(R.string.message_obtain_team_failed));
            finish();
            return;
        }
        // The order matters: views are bound first, listeners are attached next, the extension
        // query then fills a label that must already exist, and the observer is registered last.
        initView();
        setListener();
        queryTeamExtension(teamId);
        registerObservers(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the team observer and disposes pending visibility requests, so their
        // callbacks do not touch views after the activity is gone.
        super.onDestroy();
        registerObservers(false);
        disposables.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that changes made on the add-manager, remove-manager and mute
        // screens show when the user returns. The avatar row is rebuilt only for the owner,
        // because its views are bound only then.
        if(myTeamMemberType == TeamMemberType.Owner){
            refreshTeamManagerAvatarList();
        }
        refreshMuteTip();
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_manager_activity;
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createBackView(this);
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.message_team_manage);
    }

}
