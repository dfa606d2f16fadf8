/*
 * Starts a video call from a chat session. onClick applies the same guards as a voice call: a
 * toast when offline, and an alert during a phone call or an active meeting session. After that it
 * asks for permissions in sequence, microphone first and camera only once the microphone is
 * granted. A refusal at either step shows its own dialog that can open the app's settings page.
 * When both are granted, startCall either goes straight to the call screen for a one-to-one
 * session or opens team member selection. onActivityResult turns the selected members into a
 * multi-party video call.
 */
package com.netease.nim.uikit.business.session.actions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.enums.AVCallType;
import com.ixtavan.ei.common.manager.Hubble;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.PhoneUtils;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.activity.SelectTeamMemberActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;
import com.zenberix.live.videomeeting.session.SessionCapacity;

import java.util.ArrayList;
import java.util.Collections;

public class VideoCallAction extends BaseAction {

    public VideoCallAction() {
        // Registers the video icon and label resources with BaseAction.
        super(R.drawable.message_icon_dialogue_video, R.string.input_panel_video);
    }

    @Override
    public boolean showBetaLabel() {
        // Returns true, which reports this action as one that shows a beta label.
        return true;
    }

    @Override
    public void onClick() {
        // Checked first so no dialog or permission prompt appears while offline; returns after the
        // toast.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }
        // A phone call in progress blocks the video call. The alert's listener only reports the
        // click to VdsAgent.
        if (PhoneUtils.phoneIsInUse(getActivity())) {
            DialogUtils.INSTANCE.showAlertDialog(getActivity(), new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            }, getActivity().getString(R.string.common_in_phone_calling), true);
            return;
        }
        // An active meeting session blocks the call. No return is needed because the permission
        // chain sits in the else.
        if (WzzbVideoMeetingSDK.Companion.isInSession()) {
            DialogUtils.INSTANCE.showAlertDialog(getActivity(), new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            }, getActivity().getString(R.string.common_in_av_calling), true);
        } else {
            // requestEachCombined folds the results into a single Permission whose granted flag
            // holds only if every requested permission was granted. Here that is just
            // RECORD_AUDIO, and success moves on to the camera request.
            new RxPermissions((FragmentActivity) getActivity()).requestEachCombined(Manifest.permission.RECORD_AUDIO).subscribe(permission -> {
                if (permission.granted) { //检查权限
                    requestCameraPermission();
                } else {
                    showRecordAudioDialog();
                }
            });
        }
    }

    /**
     * Second step of the permission chain. Reaching startCall here means both microphone and
     * camera were granted in this click.
     */
    private void requestCameraPermission() {
        new RxPermissions((FragmentActivity) getActivity()).requestEachCombined(Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    if (permission.granted) { //检查权限
                        startCall();

                    } else {
                        showCameraDialog();
                    }
                });
    }

    private void showCameraDialog() {
        // The confirm button opens this app's details page in system settings through a package:
        // URI built from the package name. A failure to start that activity is only printed, and
        // cancel just reports the click.
        DialogUtils.INSTANCE.showSubmitDialog(getActivity(), getActivity().getString(R.string.common_no_camera_permission),
                getActivity().getString(R.string.common_request_camera_failed),
                getActivity().getString(R.string.common_setting), getActivity().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        try {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(localIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                    }
                });
    }

    private void showRecordAudioDialog() {
        // Same settings flow as the camera dialog, but with the microphone texts. It is shown when
        // the first step of the chain is refused, so the camera is never asked for.
        DialogUtils.INSTANCE.showSubmitDialog(getActivity(), getActivity().getString(R.string.common_no_record_audio_permission),
                getActivity().getString(R.string.common_request_record_audio_failed),
                getActivity().getString(R.string.common_setting), getActivity().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        try {
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(localIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                    }
                });
    }

    private void startCall() {
        // videoset stays null for session types other than P2P and Team, which skips both
        // navigation and the Hubble event.
        String videoset = null;
        if (getContainer().sessionType == SessionTypeEnum.P2P) {
            // One-to-one: the peer account is the sole participant, wrapped in a new ArrayList
            // because singletonList isn't one and withStringArrayList expects one.
            ARouter.getInstance().build("/message/audio_video_call")
                    .withSerializable("meeting_type", AVCallType.Video1v1SessionSend)
                    .withString("account", getContainer().account)
                    .withInt("type", SessionTypeEnum.P2P.getValue())
                    .withStringArrayList("user_im_code_list", new ArrayList<>(Collections.singletonList(getContainer().account)))
                    .navigation();
            videoset = "im_single";
        } else if (getContainer().sessionType == SessionTypeEnum.Team) {
            // Team: the team id comes from casting the activity to TeamMessageActivity, so this
            // branch assumes that host. Selection is capped at SessionCapacity.maxSupportCalls()
            // and tagged with request code 10, separate from the voice call's 9.
            SelectTeamMemberActivity.startActivityForResult(getActivity(), ((TeamMessageActivity) getActivity()).getTeam().getId(),
                    SessionCapacity.maxSupportCalls(), makeRequestCode(10));
            videoset = "im_group";
        }
        if (videoset != null) {
            // Logs the attempt with Hubble, tagged im_single or im_group, after navigation or
            // member selection has started.
            Hubble.INSTANCE.avcallEvent("7728920885880832", videoset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the plain value 10 that startCall wrapped with makeRequestCode. The "data" extra
        // holds the selected accounts, which are sent as a Video1vnSessionSend call for the team
        // session.
        if (requestCode == 10) {
            //多人会话视频开始
            ArrayList<String> memberList = data.getStringArrayListExtra("data");
            ARouter.getInstance().build("/message/audio_video_call")
                    .withSerializable("meeting_type", AVCallType.Video1vnSessionSend)
                    .withString("account", getContainer().account)
                    .withInt("type", SessionTypeEnum.Team.getValue())
                    .withStringArrayList("user_im_code_list", memberList)
                    .navigation();
        }
    }
}
