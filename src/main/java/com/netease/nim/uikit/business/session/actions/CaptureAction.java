/*
 * Captures a photo or a short video with the camera and sends it into the current session. Unless
 * a meeting session is active, onClick shows a bottom dialog built from a LinkedHashMap of two
 * entries. The video entry requests CAMERA and starts recording through a lazily created
 * VideoMessageHelper; the photo entry launches the image picker's camera. onActivityResult sends
 * code 1 to the video helper, whose callback builds a video message, and sends PICK_IMAGE_REQUEST
 * to the inherited image handling. Both message paths store the file's absolute path in the
 * message extension before calling sendMessageAndAddToPanel.
 */
package com.netease.nim.uikit.business.session.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;

import java.io.File;
import java.util.LinkedHashMap;

public class CaptureAction extends PickImageAction {

    /**
     * Built on first use by videoHelper() rather than in the constructor; transient keeps it out
     * of Java serialization of the action.
     */
    protected transient VideoMessageHelper videoMessageHelper;


    public CaptureAction() {
        super(R.drawable.message_icon_dialogue_shot, R.string.input_panel_take, true);
    }

    /**
     * Lazy creation means getActivity() is read only once a video is recorded or its result
     * arrives, not when the action is constructed.
     */
    private VideoMessageHelper videoHelper() {
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }
        return videoMessageHelper;
    }

    private void initVideoMessageHelper() {
        videoMessageHelper = new VideoMessageHelper(getActivity(), new VideoMessageHelper.VideoMessageHelperListener() {
            @Override
            public void onVideoPicked(File file) {
                // Duration, width and height are read from a MediaPlayer opened on the file. If no
                // player can be created, all three fall back to 0 and the video is still sent.
                MediaPlayer mediaPlayer = getVideoMediaPlayer(file);

                long duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();

                int height = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();

                int width = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();

                if (mediaPlayer != null) {
                    // The player serves only to read metadata, so it is released before the
                    // message is built.
                    mediaPlayer.release();
                }

                IMMessage message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName());

                MessageHelper.saveLocalPathToExtension(message, file.getAbsolutePath());

                sendMessageAndAddToPanel(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the capture code passed to recordVideo as makeRequestCode(1). The other code
        // given to recordVideo, 2, falls into default and is ignored.
        switch (requestCode) {
            case 1:
                videoHelper().onCaptureVideoResult(data);
                break;
            case PICK_IMAGE_REQUEST:
                onPickImageActivityResult(requestCode, data);
                break;
            default:
                break;

        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onClick() {

        // Camera capture is refused while a meeting session is running; the alert's listener only
        // reports the click.
        if (WzzbVideoMeetingSDK.Companion.isInSession()) {
            DialogUtils.INSTANCE.showAlertDialog(getActivity(), new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            }, getActivity().getString(R.string.common_in_av_calling), true);
        } else {
            // LinkedHashMap keeps insertion order, so iterating the map yields the video entry
            // before the picture entry.
            LinkedHashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
            map.put(NimUIKit.getContext().getString(R.string.message_capture_video), v -> {
                VdsAgent.lambdaOnClick(v);
                new RxPermissions((FragmentActivity) getActivity()).requestEach(Manifest
                        .permission.CAMERA)
                        .subscribe(permission -> {
                            if (permission.granted) { //检查权限
                                videoHelper().recordVideo(makeRequestCode(2), makeRequestCode(1));
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                CommonUtilKt.showToast("需要相机权限");
                            } else {
                                CommonUtilKt.showToast("需要去配置相机权限");
                            }
                        });
            });
            map.put(NimUIKit.getContext().getString(R.string.message_capture_picture), v -> {
                VdsAgent.lambdaOnClick(v);
                // The photo result returns under PICK_IMAGE_REQUEST and is handled by the second
                // switch case.
                ImagePickerLauncher.takePhoto(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST));
            });
            DialogUtils.showCommonBottomDialog(getActivity(), map);
        }
    }

    @Override
    protected void onPicked(File file, boolean isOriginal) {
        // The isOriginal flag is not used; every picked file goes out as a plain image message.
        sendImageMessage(file);
    }


    protected void sendImageMessage(File file) {

        IMMessage message;

        // Chat rooms need ChatRoomMessageBuilder. Every other session type, and a null container,
        // use MessageBuilder with the action's account and session type.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
        } else {
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        }

        MessageHelper.saveLocalPathToExtension(message, file.getAbsolutePath());

        sendMessageAndAddToPanel(message);
    }

    /**
     * Returns null when MediaPlayer.create fails or throws; onVideoPicked reads a null player as
     * zero duration and size.
     */
    private MediaPlayer getVideoMediaPlayer(File videoFile) {
        MediaPlayer mediaPlayer = null;

        try {
            Uri uri;
            uri = Uri.fromFile(videoFile);
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }
}
