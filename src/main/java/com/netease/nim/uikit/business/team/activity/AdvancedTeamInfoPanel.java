/*
 * Drives the settings panel of a group-chat info screen: it binds views already inflated in the
 * host activity, shows or hides rows for the current member's role and for all-members groups, and
 * forwards edits to the NIM SDK or to other screens. The constructor runs initView before
 * initListener, and the host then feeds it data through setAdminOrManager, updateTeam and
 * onActivityResult. An avatar change flows from the picker result through onPicked into
 * updateTeamIcon, which uploads the file and then writes the returned URL and an extension flag
 * into the team fields. uploadFuture and timeoutHandler are shared by the upload, user
 * cancellation and the 30-second timeout. One listener serves all three session switches and keeps
 * do-not-disturb and the message box in step.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.common.view.SwitchButton;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.IMTabViewModel;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.ScanCodeJoinTeamActivity;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.SessionConfigHelper;
import com.ixtavan.ei.message.utils.SessionGroupHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdvancedTeamInfoPanel implements View.OnClickListener {

    /**
     * Value put under the "RESULT_EXTRA_REASON" extra when quitTeam succeeds, so the activity's
     * caller can tell that the user left the group.
     */
    public static final String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";

    private static final String TAG = "AdvancedTeamInfoPanel";

    /**
     * Request code used when opening the nickname editor; onActivityResult matches it to read the
     * new nickname back from "EXTRA_DATA".
     */
    private static final int REQUEST_CODE_UPDATE_NICKNAME = 110;

    /**
     * Upload timeout in milliseconds: 30 * 1000 = 30000, so outimeTask aborts an avatar upload
     * still pending 30 seconds after it started.
     */
    private static final int ICON_TIME_OUT = 30 * 1000;

    /**
     * Every view here is looked up from this activity's layout, so its content view must be set
     * before the panel is built.
     */
    private Activity mActivity;

    // model
    private String teamId;

    private View quitTeamLayout;
    private View messageTeamReport;
    private View layoutTeamRobot;

    // view
    private TextView teamNameText;
    private View teamNameLayout;
    private View layoutTeamAnnouncement;
    private TextView announcementEmptyDetailLayout;
    private View announcementDetailLayout;
    private TextView announcementEdit;
    private SwitchButton sbTopChat; //置顶
    private SwitchButton sbDoNotDisturb; //免打扰
    /**
     * Kept in step with sbDoNotDisturb by onCheckedChangeListener: checking this turns
     * do-not-disturb on, and turning do-not-disturb off unchecks this.
     */
    private SwitchButton sbAddIntoBox; //加入消息盒子

    private View layoutTeamPoint;

    private View headerLayout;
    private ImageView teamAvatarImage;
    private View teamAvatarLayout;
    private View teamAvatarRightArrow;
    private View teamNameRightArrow;

    private View outTeamforAdminView;
    private View layoutTeamQRCode;
    private View layoutTeamNickName;
    private View layoutTeamManager;
    /**
     * Assigned only in initView's branch for groups that are not all-members groups.
     */
    private TextView teamNickNameEdit;

    // data
    private boolean hasAuthorityModifyTeamName = false;
    /**
     * Non-null only from the start of an upload in updateTeamIcon until onUpdateDone; cancelUpload
     * checks it to decide whether anything is left to abort.
     */
    private AbortableFuture<String> uploadFuture;
    /**
     * Created with no looper argument, so outimeTask runs on the looper of the thread that built
     * the panel.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * True when the current user is the group owner; set by setAdminOrManager and used to pick the
     * member type passed to the manager screen.
     */
    private boolean isSelfAdmin = false;

    private IMTabViewModel mViewModel;

    /**
     * initView must run first because initListener attaches listeners to the views initView looks
     * up.
     */
    public AdvancedTeamInfoPanel(Activity activity, String teamId, IMTabViewModel viewModel) {
        this.mActivity = activity;
        this.teamId = teamId;
        this.mViewModel = viewModel;
        initView();
        initListener();
    }

    private void initListener() {
        sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener);
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener);
        sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener);
        outTeamforAdminView.setOnClickListener(this);
        //  投诉
        messageTeamReport.setOnClickListener(v -> ARouter.getInstance()
                .build("/message/report").navigation(mActivity));
        // Owners open the manager screen as Owner and everyone else as Manager; setAdminOrManager
        // hides this row's container from plain members.
        layoutTeamManager.setOnClickListener(view -> {
            AdvancedTeamManagerActivity.start(mActivity, teamId, isSelfAdmin ? TeamMemberType.Owner : TeamMemberType.Manager);

        });
        // setAnnouncement replaces this listener on every updateTeam, and may clear it for members
        // without edit rights.
        layoutTeamAnnouncement.setOnClickListener(view -> {
            AdvancedTeamAnnounceActivity.start(mActivity, teamId);
        });
        // When the nickname row is still empty and the account's user info is found, its name is
        // offered as the starting text; the edited value returns through
        // REQUEST_CODE_UPDATE_NICKNAME.
        layoutTeamNickName.setOnClickListener(v -> {
            String nickName = teamNickNameEdit.getText().toString();
            SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount());
            if (TextUtils.isEmpty(nickName) && userInfo != null) {
                nickName = userInfo.getName();
            }
            TeamPropertySettingActivity.start(mActivity, teamId, TeamFieldEnum.Introduce, nickName, REQUEST_CODE_UPDATE_NICKNAME);
        });
        layoutTeamQRCode.setOnClickListener(v -> ScanCodeJoinTeamActivity.Companion.start(mActivity, teamId));
        layoutTeamPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/message/point").withString("team_id", teamId).navigation(mActivity);
            }
        });
        teamNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing for all-members groups, whose name arrow initView also hides.
                if (MessageHelper.isAllMembersTeam(teamId)) {
                    return;
                }
                String name = teamNameText.getText().toString();
                TeamPropertySettingActivity.start(mActivity, teamId, TeamFieldEnum.Name, name, hasAuthorityModifyTeamName);
            }
        });
        //处理群机器人点击事件
        layoutTeamRobot.setOnClickListener(v -> {
            AdvancedTeamRobotActivity.startActivity(mActivity, teamId);
        });
    }

    /**
     * Looks up every view and seeds the three switches from locally stored session settings.
     * All-members groups lose the avatar and name arrows and the nickname, point, QR code, manager
     * and quit rows; other groups get titles and hints on their rows.
     */
    private void initView() {
        layoutTeamManager = mActivity.findViewById(R.id.team_manager_layout);
        // 退群
        quitTeamLayout = mActivity.findViewById(R.id.quitTeamLayout);
        //退群
        outTeamforAdminView = mActivity.findViewById(R.id.out_team_btn);
        messageTeamReport = mActivity.findViewById(R.id.message_team_report);

        //聊天置顶
        sbTopChat = mActivity.findViewById(R.id.message_user_profile_switch_top_chat);
        // The switches are seeded before initListener attaches the shared listener, so these
        // setChecked calls send nothing to the server.
        sbTopChat.setChecked(SessionConfigHelper.isTop(teamId, SessionTypeEnum.Team));
        //一键勿扰
        sbDoNotDisturb = mActivity.findViewById(R.id.message_user_profile_switch_message_do_not_disturb);
        sbDoNotDisturb.setChecked(SessionConfigHelper.isDoNotDisturb(teamId, SessionTypeEnum.Team));
        //加入消息盒子
        sbAddIntoBox = mActivity.findViewById(R.id.message_user_profile_switch_add_into_message_box);
        sbAddIntoBox.setChecked(SessionGroupHelper.isDrawerGroupSession(teamId));

        layoutTeamAnnouncement = mActivity.findViewById(R.id.team_announcement_layout);
        announcementEdit = layoutTeamAnnouncement.findViewById(R.id.item_detail);
        announcementDetailLayout = layoutTeamAnnouncement.findViewById(R.id.item_announcement_detail_container);
        announcementEmptyDetailLayout = layoutTeamAnnouncement.findViewById(R.id.item_empty_detail);

        headerLayout = mActivity.findViewById(R.id.team_info_header);
        teamAvatarLayout = headerLayout.findViewById(R.id.teamAvatarLayout);
        teamAvatarRightArrow = headerLayout.findViewById(R.id.teamAvatarRightArrow);
        teamNameLayout = headerLayout.findViewById(R.id.teamNameLayout);
        teamAvatarImage = headerLayout.findViewById(R.id.teamAvatarImage);
        teamNameText = headerLayout.findViewById(R.id.teamName);
        teamNameRightArrow = headerLayout.findViewById(R.id.teamNameRightArrow);

        layoutTeamNickName = mActivity.findViewById(R.id.team_nickname_layout);
        // A separate container found by teamNicknameLayout; only it is hidden for all-members
        // groups, while layoutTeamNickName gets its title and hint only in the other branch.
        View layoutTeamNickNameV2 = mActivity.findViewById(R.id.teamNicknameLayout);

        layoutTeamQRCode = mActivity.findViewById(R.id.team_qrcode_layout);
        layoutTeamPoint = mActivity.findViewById(R.id.team_point_layout);
        if (MessageHelper.isAllMembersTeam(teamId)) { // 全员群
            setTeamAvatarRightArrow(false);
            setTeamNameRightArrow(false);
            layoutTeamNickNameV2.setVisibility(View.GONE);
            layoutTeamPoint.setVisibility(View.GONE);
            layoutTeamQRCode.setVisibility(View.GONE);
            layoutTeamManager.setVisibility(View.GONE);
            quitTeamLayout.setVisibility(View.GONE);
        } else {
            // 群昵称
            ((TextView) layoutTeamNickName.findViewById(R.id.item_title)).setText("群昵称");
            teamNickNameEdit = layoutTeamNickName.findViewById(R.id.item_detail);
            teamNickNameEdit.setHint("未填写");
            // 群二维码
            ((TextView) layoutTeamQRCode.findViewById(R.id.item_title)).setText(R.string.team_qrcode);
            // 群管理
            ((TextView) layoutTeamManager.findViewById(R.id.item_title)).setText(R.string.team_manager);
            ((TextView) layoutTeamManager.findViewById(R.id.item_detail)).setHint("");
        }

        // The robot row is titled for every group; its visibility is decided later by
        // setTeamRobotViewVisible.
        layoutTeamRobot = mActivity.findViewById(R.id.team_robot_layout);
        ((TextView) layoutTeamRobot.findViewById(R.id.item_title)).setText(R.string.message_add_robot);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or editor, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Log.d(TAG, "onActivityResult: request=" + requestCode);

        switch (requestCode) {
            // Request 101 is routed to onPicked; codes not listed here fall to default and are
            // ignored.
            case 101: // 选择群头像
                onPicked(data);
                break;
            case REQUEST_CODE_UPDATE_NICKNAME:
                String nickName = data.getStringExtra("EXTRA_DATA");
                setTeamNick(nickName);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the picked images from "extra_result_items" and uploads only the first one's path; a
     * null intent, missing list or empty list does nothing.
     */
    private void onPicked(Intent data) {
        if (data == null) {
            return;
        }

        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");

        if (images == null || images.isEmpty()) {
            return;
        }

        updateTeamIcon(images.get(0).getPath());
    }

    //取消上传
    private void cancelUpload(final int resId) {
        // Shared by the progress dialog's cancel and by outimeTask. Because onUpdateDone nulls
        // uploadFuture, a timeout that fires after the upload has finished finds null and shows
        // nothing.
        if (uploadFuture != null) {
            uploadFuture.abort();
            ToastUtils.showToast(mActivity, resId);
            onUpdateDone();
        }
    }

    /**
     * Every exit of updateTeamIcon's callbacks, and every cancel, ends here, so the progress
     * dialog closes and a new upload can start.
     */
    private void onUpdateDone() {
        uploadFuture = null;
        DialogMaker.dismissProgressDialog();
    }

    private void quitTeam() {
        // Without a connection the request is never sent and the screen stays open.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast("无网络连接");
            return;
        }

        NIMClient.getService(TeamService.class)
                .quitTeam(teamId)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ToastUtils.showSuccessImageToast(mActivity, R.string.quit_team_success);
                        // The group's recent-contact entry and local chat history are removed
                        // before the result is set and the activity finishes.
                        NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                        mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON",
                                RESULT_EXTRA_REASON_QUIT));
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(int i) {
                        ToastUtils.showToast(mActivity, R.string.quit_team_failed);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.showToast(mActivity, R.string.quit_team_failed);
                    }
                });
    }

    /**
     * Uploads the picked file to NOS, then writes the URL into the team's icon field. Offline or
     * an empty path returns before the progress dialog opens, so nothing has to be closed.
     */
    private void updateTeamIcon(String path) {
        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e(TAG, "updateTeamIcon:common_connect_fail");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);

        // The dialog is cancelable, and touching outside it also cancels; either way cancelUpload
        // aborts the upload with the team_update_cancel message.
        DialogMaker.showProgressDialog(mActivity, null, null, true, dialog -> cancelUpload(R.string.team_update_cancel))
                .setCanceledOnTouchOutside(true);
        Blog.i(TAG, "start upload icon, local file path=" + file.getAbsolutePath());
        // 向云信服务器上传图片，获取图片地址icon
        // 超时（30s）
        timeoutHandler.removeCallbacks(outimeTask);
        timeoutHandler.postDelayed(outimeTask, ICON_TIME_OUT);


        // The file is sent with the "image/jpeg" MIME type; the callback receives the result code
        // and the remote URL.
        uploadFuture = NIMClient.getService(NosService.class).upload(file, "image/jpeg");
        uploadFuture.setCallback(new RequestCallbackWrapper<String>() {
                    @Override
                    public void onResult(int code, String url, Throwable exception) {
                        // 群扩展字典
                        String ext;
                        // 拿到team对象
                        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
                        // The team is read from the local provider when the upload finishes; if it
                        // is not cached, the result is dropped and the dialog closed.
                        if (team == null) {
                            ToastUtils.showToast(mActivity, R.string.team_update_failed);
                            onUpdateDone();
                            return;
                        }
                        // 获取扩展字典
                        Map<String, Object> map = TeamHelper.parseTeamExtension(team);
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        // 1表示自定义头像
                        map.put("avatarDiy", 1);
                        // Map转Json文本
                        ext = new Gson().toJson(map);
                        // 群字段字典
                        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
                        // 1. 把icon地址存进去
                        // 2. 把扩展字典存进去
                        fields.put(TeamFieldEnum.ICON, url);
                        // ICON and Extension are written together in one updateTeamFields call.
                        // The map is built before the upload result is checked but is only sent on
                        // success.
                        fields.put(TeamFieldEnum.Extension, ext);
                        // An empty URL counts as a failure even when the code is RES_SUCCESS.
                        if (code != ResponseCode.RES_SUCCESS || TextUtils.isEmpty(url)) {
                            // 上传失败，提示并关闭dialog
                            ToastUtils.showToast(mActivity, R.string.team_update_failed);
                            onUpdateDone();
                        } else {
                            Blog.i(TAG, "upload icon success, url =" + url);

                            // 更新群头像
                            // 群字段字典当做参数
                            NIMClient.getService(TeamService.class).updateTeamFields(teamId, fields).setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    DialogMaker.dismissProgressDialog();
                                    ToastUtils.showSuccessImageToast(mActivity, R.string.update_success);
                                    onUpdateDone();
                                }

                                @Override
                                public void onFailed(int code) {
                                    // Failure code 802 shows the no_permission message; any other
                                    // code is formatted into the update_failed string, for example
                                    // 500 as the string's placeholder value.
                                    if (802 == code) {
                                        onUpdateDone();
                                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.no_permission));
                                    } else {
                                        onUpdateDone();
                                        ToastUtils.showToast(mActivity, String.format(mActivity.getString(R.string.update_failed), code));
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    // An exception only closes the dialog; no toast is shown.
                                    onUpdateDone();
                                }
                            });
                        }
                    }
                }

        );
    }

    /**
     * Posted 30 seconds after an upload starts; it aborts the upload with the team_update_failed
     * message, or does nothing if onUpdateDone has already run.
     */
    private Runnable outimeTask = () -> {
        cancelUpload(R.string.team_update_failed);
    };

    @Override
    public void onClick(View v) {
        // 普通成员和管理员点击退群
        if (v == outTeamforAdminView) {
            DialogUtils.INSTANCE.showSubmitDialog(mActivity, null, "是否退出该群组并删除全部会话记录？", "确定", "取消", clickView -> {
                quitTeam();
            }, null);
        }
    }

    /**
     * Records the owner flag first, then returns early if the team is not cached, leaving the rows
     * as initView set them. Owner, manager, or update mode All unlock the avatar picker, name
     * editing, the robot row and the QR code row; the manager row needs owner or manager; the quit
     * row is hidden only for the owner.
     */
    public void setAdminOrManager(boolean isSelfAdmin, boolean isManager) {
        this.isSelfAdmin = isSelfAdmin;
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId); // 群详情
        if (team == null) {
            return;
        }
        // For example, a plain member of a group whose update mode is All still gets the avatar
        // arrow, the picker and the robot row.
        if (isSelfAdmin || isManager || team.getTeamUpdateMode() == TeamUpdateModeEnum.All) {
            hasAuthorityModifyTeamName = true;
            setTeamAvatarRightArrow(true);
            teamAvatarLayout.setOnClickListener(view -> {
                // The avatar click is also ignored for all-members groups, matching the arrow
                // hidden in initView.
                if (MessageHelper.isAllMembersTeam(teamId)) {
                    return;
                }
                ImagePickerActivity.start(mActivity, team.getId());
            });
            setTeamRobotViewVisible(true);
        } else {
            hasAuthorityModifyTeamName = false;
            setTeamAvatarRightArrow(false);
            teamAvatarLayout.setOnClickListener(null);
            setTeamRobotViewVisible(false);
        }

        // 群成员不能修改群资料且自己不是群主或管理员时，隐藏群二维码
        if (team.getTeamUpdateMode() == TeamUpdateModeEnum.All || isSelfAdmin || isManager) {
            layoutTeamQRCode.setVisibility(View.VISIBLE);
        } else {
            layoutTeamQRCode.setVisibility(View.GONE);
        }
        if (isSelfAdmin || isManager) {
            ((View) layoutTeamManager.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) layoutTeamManager.getParent()).setVisibility(View.GONE);
        }

        if (isSelfAdmin) {
            ((View) outTeamforAdminView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) outTeamforAdminView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    //更改主页群昵称
    public void setTeamNick(String tmTeamNick) {
        // A null or empty nickname leaves the text blank, so the "未填写" hint from initView shows
        // instead.
        teamNickNameEdit.setText(tmTeamNick);
    }

    /**
     * Showing the arrow widens the name's right margin from 16dp to 36dp to leave room for it. The
     * cast requires teamNameText to sit in a ConstraintLayout, or a ClassCastException is thrown.
     */
    private void setTeamNameRightArrow(boolean visible) {
        if (visible) {
            teamNameRightArrow.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) teamNameText.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(36);
            teamNameText.setLayoutParams(lp);
        } else {
            teamNameRightArrow.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) teamNameText.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(16);
            teamNameText.setLayoutParams(lp);
        }
    }

    /**
     * Unlike the name arrow, this one is hidden with INVISIBLE, so it keeps its layout space. The
     * avatar image's parent must be a RelativeLayout.
     */
    private void setTeamAvatarRightArrow(boolean visible) {
        if (visible) {
            teamAvatarRightArrow.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) teamAvatarImage.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(36);
            teamAvatarImage.setLayoutParams(lp);
        } else {
            teamAvatarRightArrow.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) teamAvatarImage.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(16);
            teamAvatarImage.setLayoutParams(lp);
        }
    }

    /**
     * Refreshes the announcement, name and avatar from the given team. The Glide load is skipped
     * while the activity is finishing.
     */
    public void updateTeam(Team team) {
        setAnnouncement(team);
        teamNameText.setText(team.getName());
        if (mActivity != null && !mActivity.isFinishing()) {
            Glide.with(mActivity)
                    .load(team.getIcon())
                    .apply(GlideUtils.getCommonRequestOptions().centerCrop())
                    .into(teamAvatarImage);
        }
    }

    public void onDestroy() {
    }

    /**
     * A null or empty announcement shows the empty placeholder, with an arrow and a click listener
     * only for owners, managers, or groups with update mode All. If the member record is not
     * cached, it returns after showing the placeholder and keeps whatever listener was set before.
     * A non-empty announcement always shows its text and stays clickable for everyone.
     */
    private void setAnnouncement(Team team) {
        if (team.getAnnouncement() == null || team.getAnnouncement().equals("")) {
            announcementDetailLayout.setVisibility(View.GONE);
            announcementEdit.setText(null);
            announcementEmptyDetailLayout.setVisibility(View.VISIBLE);
            TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(teamId, NimUIKit.getAccount());
            if (teamMember == null) {
                return;
            }
            TeamMemberType teamMemberType = teamMember.getType();
            if (teamMemberType == TeamMemberType.Owner || teamMemberType == TeamMemberType.Manager
                    || team.getTeamUpdateMode().equals(TeamUpdateModeEnum.All)) {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.message_icon_arrow_right);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                announcementEmptyDetailLayout.setCompoundDrawables(null, null, drawable, null);
                layoutTeamAnnouncement.setOnClickListener(view -> AdvancedTeamAnnounceActivity.start(mActivity, teamId));
            } else {
                announcementEmptyDetailLayout.setCompoundDrawables(null, null, null, null);
                layoutTeamAnnouncement.setOnClickListener(null);
            }
        } else {
            announcementDetailLayout.setVisibility(View.VISIBLE);
            announcementEdit.setText(team.getAnnouncement());
            announcementEmptyDetailLayout.setVisibility(View.GONE);
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.message_icon_arrow_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            announcementEmptyDetailLayout.setCompoundDrawables(null, null, drawable, null);
            layoutTeamAnnouncement.setOnClickListener(view -> AdvancedTeamAnnounceActivity.start(mActivity, teamId));
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (v, isChecked) -> {
        // Online, each switch sends its new state to the server. Offline, the switch is flipped
        // back and a connection-failure toast is shown.
        if (NetUtil.INSTANCE.isConnected()) {
            // 现在设置选中另一个按钮要加载动画
            // true二选一选另一个消息免打扰也要选中 false也只能消一个
            if (v.getId() == R.id.message_user_profile_switch_top_chat) {
                // 聊天置顶
                SessionConfigHelper.doSessionTopServer(teamId, SessionTypeEnum.Team, v.isChecked());
            } else if (v.getId() == R.id.message_user_profile_switch_message_do_not_disturb) {
                // 一键勿扰
                SessionConfigHelper.doSessionNotDisturbServer(teamId, SessionTypeEnum.Team, sbDoNotDisturb.isChecked());
                // Turning do-not-disturb off also takes the group out of the message box.
                if (!isChecked && sbAddIntoBox.isChecked()) {
                    // 取消勿扰，移出消息盒子
                    sbAddIntoBox.setCheckedAndStartAnimate(false);
                }
            } else if (v.getId() == R.id.message_user_profile_switch_add_into_message_box) {
                // Casting mActivity requires the host to be AdvancedTeamInfoActivity, whose
                // mDisposable is handed to the drawer operation.
                SessionGroupHelper.operateSessionInDrawer(teamId, SessionTypeEnum.Team, (SwitchButton) v, ((AdvancedTeamInfoActivity) mActivity).mDisposable);
                // Adding the group to the message box also turns do-not-disturb on.
                if (isChecked && !sbDoNotDisturb.isChecked()) {
                    // 加入消息盒子，勿扰打开
                    sbDoNotDisturb.setCheckedAndStartAnimate(true);
                }
            }
        } else {
            v.setChecked(!isChecked);
            ToastUtils.showToast(mActivity.getString(R.string.common_connect_fail));
        }
    };

    private void setTeamRobotViewVisible(boolean visible) {
        // The robot row stays hidden for all-members groups whatever visible says.
        if (MessageHelper.isAllMembersTeam(teamId)) {
            layoutTeamRobot.setVisibility(View.GONE);
        } else {
            layoutTeamRobot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
