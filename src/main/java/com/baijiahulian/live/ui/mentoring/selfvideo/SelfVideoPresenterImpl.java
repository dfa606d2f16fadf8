/*
 * Drives the local camera and microphone for SelfVideoView through the recorder of the
 * LiveActivity's live room. setRouter must come before subscribe and before any camera call,
 * because these use the router without a null check. subscribe listens on the main thread for
 * media-control commands, the player's first frame and recorder volume. It turns them into
 * attaching or muting audio, a one-time permission step and volume meter updates, and unSubscribe
 * disposes all three. Publishing starts when audio or video is attached while not already
 * publishing, and destroy detaches both and stops publishing.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SelfVideoPresenterImpl implements SelfVideoPresenter {
    private SelfVideoView view;
    private LiveActivity router;
    /**
     * Held so that unSubscribe can dispose the three streams.
     */
    private Disposable firstFrameSub, volumeSub, mediaControlSub;
    /**
     * Makes the permission step in onFirstFrame run once per presenter, on the first frame only.
     */
    private boolean firstFrame = true;

    public SelfVideoPresenterImpl(SelfVideoView view) {
        this.view = view;
    }

    /**
     * Each command shows a toast chosen by isAll and isAudioOn. It then attaches audio when audio
     * is on or mutes it when off; isAll changes only the toast text.
     */
    private void onMediaControl(IMediaControlModel mediaControlModel) throws Exception {
        if (mediaControlModel.isAll()) {
            if (mediaControlModel.isAudioOn()) {
                view.showPermissionToast(true, true);
                attachAudio2();
            } else {
                view.showPermissionToast(true, false);
                muteAudio();

            }
        } else {
            if (mediaControlModel.isAudioOn()) {
                view.showPermissionToast(false, true);
                attachAudio2();
            } else {
                view.showPermissionToast(false, false);
                muteAudio();
            }
        }
    }

    private void onFirstFrame(LPVideoSizeModel video) throws Exception {
        if (firstFrame) {
            // A preference keyed by the room id records whether the guide was already shown for
            // that room. Example: the first frame in room 123, never seen before, shows the guide
            // and stores true. A later visit to room 123 goes straight to the media permission
            // check.
            boolean flag = SharedPreferencesUtil.getInstance().getBoolean(view.getContext(), String.valueOf(router.getLiveRoom().getRoomId()), false);
            if (!flag) {
                router.showPermissionGuide();
                SharedPreferencesUtil.getInstance().putData(view.getContext(), String.valueOf(router.getLiveRoom().getRoomId()), Boolean.TRUE);
            } else {
                router.checkMediaPermissions();
            }
            firstFrame = false;
        }
    }


    private void onVolumeChanged(Integer volume) throws Exception {
        view.setVolumeLevel(volume);
    }


    /**
     * Detaches audio but keeps publishing, so attached video stays live. The volume meter is
     * swapped back to the mic icon.
     */
    public void muteAudio() {
        router.getLiveRoom().getRecorder().detachAudio();
        view.hideVolumeView();
    }

    public void attachAudio2() {
        // Without mic permission, nothing changes, including the view.
        if (!router.checkMicPermission()) return;
        // Publishing is started only when it is not already running, so audio and video attached
        // in either order share one publish.
        if (!router.getLiveRoom().getRecorder().isPublishing()) {
            router.getLiveRoom().getRecorder().publish();
        }
        router.getLiveRoom().getRecorder().attachAudio();
        view.showVolumeView();
    }

    @Override
    public void stopCamera() {
        router.getLiveRoom().getRecorder().detachVideo();
        // Once the camera stops, the avatar takes the preview's place, and the uplink report
        // started by attachVideo2 is closed.
        view.showAvatar(router.getLiveRoom().getCurrentUser().getAvatar());
        router.getLiveRoom().closeStudentUpLinkReport();
    }

    @Override
    public void reportCameraEvent(String dot, int status) {
        if (router != null && router.getLiveRoom() != null && router.getLiveRoom().getHubbleManager() != null) {
            router.getLiveRoom().getHubbleManager().onCameraEventReport(dot, status);
        }
    }

    @Override
    public void destroy() {
        // Each step is checked first, so destroy works whether or not video, audio or publishing
        // were ever started.
        if (router.getLiveRoom().getRecorder().isVideoAttached())
            router.getLiveRoom().getRecorder().detachVideo();
        if (router.getLiveRoom().getRecorder().isAudioAttached())
            router.getLiveRoom().getRecorder().detachAudio();
        if (router.getLiveRoom().getRecorder().isPublishing())
            router.getLiveRoom().getRecorder().stopPublishing();
    }

    @Override
    public void refreshVideo() {
        router.getLiveRoom().getRecorder().invalidVideo();
    }

    @Override
    public void attachVideo2(LPRecorderView recorderView) {

        if (!router.checkCameraPermission()) {
            return;
        }

        // An existing preview is kept, so a recorder view passed in a later call is ignored once a
        // preview is set.
        if (router.getLiveRoom().getRecorder().getPreview() == null) {
            router.getLiveRoom().getRecorder().setPreview(recorderView);
        }
        if (!router.getLiveRoom().getRecorder().isPublishing()) {
            router.getLiveRoom().getRecorder().publish();
        }
        router.getLiveRoom().getRecorder().attachVideo();
        // Starts the uplink report that stopCamera closes.
        router.getLiveRoom().startStudentUpLinkReport();
    }

    @Override
    public void setRouter(BaseRouter router) {
        // Throws ClassCastException for a router that is not a LiveActivity.
        this.router = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        mediaControlSub = router.getLiveRoom()
                .getSpeakQueueVM()
                .getObservableOfMediaControl()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMediaControl);

        firstFrameSub = router.getLiveRoom()
                .getPlayer()
                .getObservableOfFirstFrame()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onFirstFrame);

        volumeSub = router.getLiveRoom()
                .getRecorder()
                .getObservableOfVolume()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVolumeChanged);

        // The avatar is shown at subscribe, so the view starts in the camera-off state until
        // showPreview attaches video.
        view.showAvatar(router.getLiveRoom().getCurrentUser().getAvatar());
    }

    @Override
    public void unSubscribe() {
        LPRxUtils.dispose(mediaControlSub);//开启关闭摄像头或者音频时调用
        LPRxUtils.dispose(volumeSub);//音量值通知
        LPRxUtils.dispose(firstFrameSub);//获取第一帧时调用
    }
}
