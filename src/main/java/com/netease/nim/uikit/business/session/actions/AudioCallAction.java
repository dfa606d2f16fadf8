/*
 * Starts a voice call from a chat session. onClick passes through a chain of guards: with no
 * network it shows a toast, and with a phone call or a meeting session already running it shows an
 * alert; otherwise it requests RECORD_AUDIO. Once that is granted, startCall goes straight to the
 * audio/video call screen for a one-to-one session, or opens team member selection for a team
 * session. The chosen members come back through onActivityResult, which routes to the same call
 * screen as a multi-party call. A denied permission opens a dialog that can jump to the app's
 * system settings page.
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

public class AudioCallAction extends BaseAction {

    public AudioCallAction() {
        super(R.drawable.message_icon_dialogue_phone, R.string.input_panel_phone_call);
    }

    @Override
    public void onClick() {
        // The network check comes first, so no dialog or permission prompt appears while offline;
        // the method returns right after the toast.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }
        // A phone call in progress blocks the voice call. The alert's listener does nothing except
        // report the click to VdsAgent.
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
        // An active meeting session also blocks the call. This branch needs no return because the
        // permission request sits in the else.
        if (WzzbVideoMeetingSDK.Companion.isInSession()) {
            DialogUtils.INSTANCE.showAlertDialog(getActivity(), new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            }, getActivity().getString(R.string.common_in_av_calling), true);
        } else {
            // requestEach emits one result for each requested permission, and only RECORD_AUDIO is
            // asked for here, so the lambda decides once between calling and showing the
            // explanation dialog.
            new RxPermissions((FragmentActivity) getActivity()).requestEach(Manifest.permission.RECORD_AUDIO).subscribe(permission -> {
                if (permission.granted) { //检查权限
                    startCall();
                } else {
                    showRecordAudioDialog();
                }
            });
        }
    }

    @Override
    public boolean showBetaLabel() {
        return true;
    }

    private void showRecordAudioDialog() {
        // The confirm button builds an APPLICATION_DETAILS_SETTINGS intent whose package: URI
        // comes from this app's package name. If that activity can't be started, the exception is
        // only printed. The cancel button just reports the click.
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
        // avset stays null for any session type other than P2P or Team, so those types trigger
        // neither navigation nor the Hubble event.
        String avset = null;
        if (getContainer().sessionType == SessionTypeEnum.P2P) {
            // One-to-one: the peer account is the only entry in user_im_code_list. It is copied
            // into a new ArrayList because withStringArrayList takes an ArrayList, which
            // singletonList is not.
            ARouter.getInstance().build("/message/audio_video_call")
                    .withSerializable("meeting_type", AVCallType.Audio1v1SessionSend)
                    .withString("account", getContainer().account)
                    .withInt("type", SessionTypeEnum.P2P.getValue())
                    .withStringArrayList("user_im_code_list", new ArrayList<>(Collections.singletonList(getContainer().account)))
                    .navigation();
            avset = "im_single";
        } else if (getContainer().sessionType == SessionTypeEnum.Team) {
            // Team: the activity is cast to TeamMessageActivity to read the team id, so this
            // branch requires that host. Member choice is capped at
            // SessionCapacity.maxSupportCalls().
            SelectTeamMemberActivity.startActivityForResult(getActivity(), ((TeamMessageActivity) getActivity()).getTeam().getId(),
                    SessionCapacity.maxSupportCalls(), makeRequestCode(9));
            avset = "im_group";
        }
        if (avset != null) {
            // Records the call attempt with Hubble, tagged im_single or im_group, after navigation
            // has already started.
            Hubble.INSTANCE.avcallEvent("7728915767191552", avset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the plain value 9 that startCall wrapped with makeRequestCode. The accounts
        // chosen in SelectTeamMemberActivity arrive in the "data" extra and become the participant
        // list of an Audio1vnSessionSend call.
        if (requestCode == 9) {
            //多人会话音频开始
            ArrayList<String> memberList = data.getStringArrayListExtra("data");
            ARouter.getInstance().build("/message/audio_video_call")
                    .withSerializable("meeting_type", AVCallType.Audio1vnSessionSend)
                    .withString("account", getContainer().account)
                    .withInt("type", SessionTypeEnum.Team.getValue())
                    .withStringArrayList("user_im_code_list", memberList)
                    .navigation();
        }
    }

}
