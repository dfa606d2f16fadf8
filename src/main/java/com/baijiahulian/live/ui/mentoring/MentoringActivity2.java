/*
 * Abstract base activity for a live-class screen. It implements the LiveActivity callbacks, most
 * of them as empty defaults for subclasses to override. Room identity comes from the intent or the
 * saved state in onCreate and is written back in onSaveInstanceState. onLiveRoomReady stores the
 * room and starts a ClassroomPresenter, and onDestroy destroys that presenter and quits the room.
 * Dialogs are wired with bindPresenter and then showDialogFragment, and keyboard input comes back
 * through onFeedbackInput. Permission requests use codes 1 (microphone), 2 (camera) and 4 (both),
 * and their results go to the abstract grant and deny hooks.
 */
package com.baijiahulian.live.ui.mentoring;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.GlobalHolders;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.activity.ClassroomPresenter;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment;
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputDotDialogFragment;
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputPresenterImpl;
import com.baijiahulian.live.ui.pruesetting.PrueSettingDialogFragment;
import com.baijiahulian.live.ui.pruesetting.PrueSettingPresenterImpl;
import com.baijiahulian.live.ui.utils.CacheUtils;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.utils.DeviceInfoUtil;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import java.util.HashMap;
import java.util.Map;

public  abstract class MentoringActivity2 extends AppCompatActivity implements LiveActivity {
    /**
     * Null until onLiveRoomReady; destroyed and set back to null in onDestroy.
     */
    protected ClassroomPresenter mainPresenter;


    protected String userName;
    protected String sign;

    protected long roomId;
    protected String roomCode;
    protected IUserModel user;
    protected int pendingState;

    protected LiveSDKWithUI.LPRoomParam roomParam;
    protected LiveRoom liveRoom;
    /**
     * Target of onFeedbackInput. While it is null or not added, text from the keyboard dialog is
     * dropped.
     */
    protected FeedbackDialogFragment feedbackFragment;

    @Override
    public void onFeedbackInput(String message, LPConstants.InputType inputType) {
        FeedbackDialogFragment fragment = feedbackFragment;
        // Only the phone and free-text feedback types are routed; any other type is ignored.
        if (inputType == LPConstants.InputType.FeedBack_Phone || inputType == LPConstants.InputType.FeedBack_More) {
            if (fragment != null && fragment.isAdded()) {
                feedbackFragment.setInputText(message, inputType);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the saved fragment state before super.onCreate can read it, so old dialogs,
        // whose presenters are bound only at runtime, are not recreated without them. It has to
        // happen before the super call.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // A fresh launch reads intent extras, and a restore reads the keys written in
        // onSaveInstanceState. roomId falls back to -1 when it is missing.
        if (savedInstanceState == null) {
            userName = getIntent().getStringExtra("name");
            roomId = getIntent().getLongExtra("roomId", -1);
            sign = getIntent().getStringExtra("sign");
            user = (IUserModel) getIntent().getSerializableExtra("user");
            roomParam = (LiveSDKWithUI.LPRoomParam) getIntent().getSerializableExtra("room_param");
        } else {
            this.userName = savedInstanceState.getString("name");
            this.roomId = savedInstanceState.getLong("roomId", -1);
            this.sign = savedInstanceState.getString("sign");
            this.user = (IUserModel) savedInstanceState.getSerializable("user");
            this.roomParam = (LiveSDKWithUI.LPRoomParam) savedInstanceState.getSerializable("room_param");
        }
        // Without room parameters the room code is the empty string, not null.
        roomCode = roomParam != null ? roomParam.roomCode : "";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Toasts paused with the room (onPause) come back when the room goes.
        UIToastUtil.getInstance().setShowAble(true);
        // The presenter is torn down before the room is quit.
        if (mainPresenter != null) {
            mainPresenter.destroy();
            mainPresenter = null;
        }
        if (liveRoom != null) {
            getLiveRoom().quitRoom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses toasts while the activity is paused; onResume and onDestroy turn them back
        // on.
        UIToastUtil.getInstance().setShowAble(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from checkMicPermission, code 2 from checkCameraPermission and code 4 from
        // requestMediaPermissions. An empty result array, as when the request is interrupted,
        // calls neither hook.
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onMicPermissionGranted();
                } else {
                    // The explanation dialog is shown before the subclass's denial hook runs.
                    showPermissionDialog(1);
                    onMicPermissionDenied();
                }
                break;
            case 2:
                if (grantResults.length <= 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    showPermissionDialog(2);
                    onCameraPermissionDenied();
                }
                break;
            case 4:
                if (permissions.length <= 0) {
                    return;
                }
                // Each permission in a combined request is handled on its own. For example,
                // {RECORD_AUDIO, CAMERA} with results {GRANTED, DENIED} calls
                // onMicPermissionGranted, then showPermissionDialog(2) and
                // onCameraPermissionDenied. Other permissions are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onMicPermissionGranted();
                        } else {
                            showPermissionDialog(1);
                            onMicPermissionDenied();
                        }
                    }
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onCameraPermissionGranted();
                        } else {
                            showPermissionDialog(2);
                            onCameraPermissionDenied();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIToastUtil.getInstance().setShowAble(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("name", userName);
        outState.putLong("roomId", roomId);
        outState.putString("sign", sign);
        outState.putSerializable("user", user);
        outState.putSerializable("room_param", roomParam);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again each time focus returns, because dialogs and the soft
        // keyboard can bring the system bars back. Sticky immersive mode lets a swipe show the
        // bars only for a moment.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT < 19) {// lower api
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
            }
        }
    }

    /**
     * The router is set to this activity before the view receives its presenter, so a presenter
     * that casts its router to LiveActivity, as the keyboard one does, is ready once the view has
     * it.
     */
    protected <V extends BaseView, P extends BasePresenter> void bindPresenter(V view, P presenter) {
        presenter.setRouter(this);
        view.setPresenter(presenter);
    }

    @Override
    public LPPlayerView createPlayerView() {
        LPPlayerView lpPlayerView = new LPPlayerView(this);
        // A plain surface view that is not placed as a media overlay, scaled to fit inside its
        // bounds.
        lpPlayerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        lpPlayerView.setZOrderMediaOverlay(false);
        lpPlayerView.setAspectRatio(LPConstants.LPAspectRatio.Fit);
        return lpPlayerView;
    }

    @Override
    public void onLiveRoomReady(LiveRoom liveRoom) {
        // The room is stored before the presenter starts, since the presenter is given this
        // activity as its router and may read the room through it.
        this.liveRoom = liveRoom;
        mainPresenter = new ClassroomPresenter();
        mainPresenter.setRouter(this);
        mainPresenter.subscribeVideoEvents();
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public String getMainSession() {
        return LPConstants.LPSession.SESSION_MAIN.getSession();
    }

    public void closeAllStreams() {
        // A room that never loaded (a failed launch) has no streams to close.
        if (liveRoom == null || liveRoom.getPlayer() == null) {
            return;
        }
        // The stream map is keyed by user id, and each stream is closed by that id in string form.
        Map<Integer, ?> map = getLiveRoom().getPlayer().getChmUserStream();
        for (int userId : map.keySet()) {
            liveRoom.getPlayer().playAVClose(String.valueOf(userId));
        }
    }

    @SuppressLint("CheckResult")
    public void showToast2(String msg) {
        // Null or empty messages are skipped. Anything else still goes through UIToastUtil, whose
        // showable flag onPause turns off.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        UIToastUtil.getInstance().showToast(this, msg);
    }

    @Override
    public void exitActivity() {
        finish();
    }

    /**
     * Clears the global holders first, then the view and cache utilities.
     */
    protected void releaseResources() {
        clearGlobalHolders();
        ViewUtils2.clear();
        CacheUtils.clear();
    }

    protected void clearGlobalHolders() {
        // The callback is read and notified before the holders are cleared, so it runs while the
        // room and view caches are still set.
        LiveConstants.RoomLifecycleCallback callback = GlobalHolders.lifecycleCallback;
        if (callback != null) {
            callback.onDestroy();
        }
        GlobalHolders.lifecycleCallback = null;
        GlobalHolders.roomCache = null;
        GlobalHolders.viewCache = null;
    }

    @Override
    public void showKeyboardInput(LPConstants.InputType inputType, String msg) {
        // The presenter is bound before the dialog is shown, so OK has a route back to
        // onFeedbackInput.
        KeyboardInputDotDialogFragment inputDialogFragment = new KeyboardInputDotDialogFragment();
        KeyboardInputPresenterImpl helper = new KeyboardInputPresenterImpl(inputDialogFragment);
        Bundle bundle = new Bundle();
        bundle.putSerializable("input_type", inputType);
        bundle.putString("input_msg", msg);
        inputDialogFragment.setArguments(bundle);
        bindPresenter(inputDialogFragment, helper);
        showDialogFragment(inputDialogFragment);
    }

    protected void showPermissionDialog(int requestCode) {
        // Code 2 selects the camera text and any other code the microphone text. The dialog can be
        // cancelled and closes on confirm.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(StringRes.ps_permission_denied))
                .content(getString(requestCode == 2 ? StringRes.ps_camera_permission_failed : StringRes.ps_mic_permission_failed))
                .positiveText(getString(StringRes.ps_confirm))
                .positiveColor(ContextCompat.getColor(this, ColorIds.colorPrimary))
                .onPositive((dialog, which) -> dialog.dismiss())
                .cancelable(true);
        builder.build().show();
    }

    public void requestMediaPermissions(String[] permissions) {
        // Code 4 sends the results to the per-permission loop in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 4);
    }

    @Override
    public String getPhoneNumber() {
        // Returns the empty string when there are no room parameters.
        return roomParam != null ? roomParam.phoneNumber : "";
    }

    protected void showDialogFragment(BaseDialogFragment fragment) {
        // The tag is the class name plus the instance hash, for example
        // "KeyboardInputDotDialogFragment" followed by its hashCode. This blocks adding the same
        // instance twice while still allowing separate instances of one class.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = fragment.getClass().getSimpleName() + fragment.hashCode();
            FragmentTransaction added = transaction.add(fragment, tag);
            VdsAgent.onFragmentTransactionAdd(transaction, fragment, tag, added);
            // Committing with state loss allowed lets a dialog be shown after state is saved, but
            // that transaction is not kept across a restore.
            added.commitAllowingStateLoss();
        }
    }


    @Override
    public boolean checkMicPermission() {
        String permission = Manifest.permission.RECORD_AUDIO;
        // true means the permission is already held. false means a request with code 1 was started
        // and the answer comes later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            return false;
        }
    }

    @Override
    public boolean checkCameraPermission() {
        String permission = Manifest.permission.CAMERA;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // On these devices the permission may be reported as granted while the camera still cannot be opened
            if ("vivo".equals(DeviceInfoUtil.getDeviceBrand()) || "OPPO".equals(DeviceInfoUtil.getDeviceBrand())) {
                // On API 23 and below the check goes further: the camera is opened and its
                // parameters written back as a probe. Any exception counts as a denial. The brand
                // match is exact and case-sensitive.
                if (Build.VERSION.SDK_INT <= 23) {
                    Camera mCamera = null;
                    try {
                        mCamera = Camera.open();
                        Camera.Parameters mParameters;
                        mParameters = mCamera.getParameters();
                        mCamera.setParameters(mParameters);
                    } catch (Exception e) {
                        // runOnUiThread runs the block at once on the main thread and posts it
                        // from any other thread, so the dialog is safe to show from either.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPermissionDialog(2);
                                onCameraPermissionDenied();
                            }
                        });
                        return false;
                    } finally {
                        // The probe camera is released in every case so it is not left holding the
                        // device.
                        if (mCamera != null)
                            mCamera.release();
                    }
                }
            }

            return true;
        } else {
            // Code 2 sends the answer to the camera branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            return false;
        }
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomParam() {
        return roomParam;
    }


    @Override
    public void onTeacherEnterClass() {
        // Shows a toast and then reports the wait state; showWaitState is empty in this class
        // unless a subclass overrides it.
        showToast2(getString(StringRes.ps_teacher) + "进入了" + getString(StringRes.ps_class));
        showWaitState(LPConstants.WaitType.Teacher_Enter_Class);
    }

    @Override
    public void onTeacherLeaveClass() {
        showToast2(getString(StringRes.ps_teacher) + "离开了" + getString(StringRes.ps_class));
        showWaitState(LPConstants.WaitType.Teacher_Leave_Class);
    }

    @Override
    public void onTeacherCloseAv() {
        showToast2(getString(StringRes.ps_teacher) + "关闭了音视频");
        showWaitState(LPConstants.WaitType.Teacher_Close_Av);
    }


    @Override
    public void onVideoOpened() {
        showToast2(getString(StringRes.ps_teacher) + "打开了视频");
    }

    @Override
    public void onVideoClosed() {
        showToast2(getString(StringRes.ps_teacher) + "关闭了视频");
    }


    @Override
    public void onAudioOpened() {
        showToast2(getString(StringRes.ps_teacher) + "打开了音频");
    }

    @Override
    public void onAudioClosed() {
        showToast2(getString(StringRes.ps_teacher) + "关闭了音频");
    }

    @Override
    public void onVideoStarted() {
        showToast2(getString(StringRes.ps_teacher) + "打开了音视频");
    }

    @Override
    public boolean isTeacherOrAssistant() {
        // Reads the current user from the room, so it relies on onLiveRoomReady having run.
        return getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public boolean isRoomFlag() {
        // false when there are no room parameters.
        return roomParam != null && roomParam.roomFlag;
    }

    public void onStateReset() {
    }



    @Override
    public void refreshRoom() {
        // Only shows a confirmation toast; nothing is reloaded here.
        UIToastUtil.getInstance().showToast(this, "刷新成功");
    }

    /**
     * The empty callbacks from here on are defaults that leave each event unhandled unless a
     * subclass overrides it.
     */
    @Override
    public void onSpeakRequestPermitted(boolean canceled) {

    }

    @Override
    public void onRoomStatus(String roomState) {

    }

    @Override
    public void onVideoApplyRequest(String userId) {

    }

    @Override
    public void onPlaybackError(int err, String msg) {

    }

    @Override
    public void onVideoApplyCanceled(String userId) {

    }

    @Override
    public void onSnapshotTaken(Bitmap m) {

    }

    @Override
    public void onLiveClosed() {

    }

    @Override
    public void onAudioFrame(byte[] data) {

    }

    @Override
    public void onLiveBegin() {

    }

    @Override
    public void onLiveEnd() {

    }

    @Override
    public void onClassBegin() {

    }

    @Override
    public void onLiveError(LPError error) {

    }

    @Override
    public void onClassEnd() {

    }

    @Override
    public void onUnavailable() {

    }

    @Override
    public void onKickedOut() {

    }

    @Override
    public void onForbidChatChanged(Boolean forbidden) {

    }

    @Override
    public void onSpeakRequestResponse(boolean permit) {

    }

    @Override
    public void onForbidRaiseHandChanged(Boolean forbidden) {

    }

    @Override
    public void onSpeakTimeout() {

    }

    @Override
    public void onVideoFrame(byte[] data) {

    }

    @Override
    public Map<String, LiveConstants.StreamInfo> getUserStreamMap() {
        // Default stream map is null, so callers get null rather than an empty map unless a
        // subclass overrides it.
        return null;
    }

    @Override
    public void onClassTimeChanged(long time, boolean running) {

    }

    @Override
    public void onMicrollActiveUser(LPMicrollActiveUserModel m) {

    }

    @Override
    public void onJsonMessage(LPJsonModel m) {

    }

    @Override
    public void commonClickReport(HashMap<String, String> param) {

    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public void onJsonCommand(LPJsonModel m) {

    }

    @Override
    public void onForceOff() {

    }

    @Override
    public LiveConstants.ClientType getClientType() {
        // The client type and group map default to null, in the same way as the stream map.
        return null;
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        return null;
    }

    @Override
    public String[] getShortcutReply() {
        // The shortcut replies default to an empty array, not null.
        return new String[0];
    }

    public void refreshState() {

    }

    @Override
    public void onStreamSizeChanged(int currentSize, int total) {
        // Any change in stream count goes to refreshState, which is empty in this class.
        refreshState();
    }

    @Override
    public void onSpeakStateChanged(boolean ready, boolean canceled) {

    }

    @Override
    public void onTimeUp() {

    }

    @Override
    public boolean isParentRoom() {
        return false;
    }

    @Override
    public boolean isPlaybackMode() {
        return false;
    }

    @Override
    public boolean isGroupMode() {
        return false;
    }

    @Override
    public void onMicrollEnd(LPRoomMicrollEndModel m) {

    }

    @Override
    public void onNoticeReceived(String notice) {

    }

    @Override
    public void onDocumentSwitch(boolean isPPT) {

    }

    /**
     * Called from onRequestPermissionsResult and from the failed camera probe in
     * checkCameraPermission, on the main thread.
     */
    protected abstract void onCameraPermissionDenied();

    @Override
    public void navigateToShare() {

    }

    @Override
    public void openSettings() {
        // Uses the same bind-then-show steps as showKeyboardInput.
        PrueSettingDialogFragment fragment = PrueSettingDialogFragment.newInstance();
        bindPresenter(fragment, new PrueSettingPresenterImpl(fragment));
        showDialogFragment(fragment);
    }

    @Override
    public void showMessage(String message) {
        showToast2(message);
    }

    protected abstract void onCameraPermissionGranted();

    protected abstract void onMicPermissionDenied();

    @Override
    public void onVideoApplyResponse(boolean answer) {

    }

    @Override
    public void onForceReopen() {

    }

    /**
     * Called for code 1 and for RECORD_AUDIO entries in a code-4 result that were granted.
     */
    protected abstract void onMicPermissionGranted();

    @Override
    public void showWaitState(LPConstants.WaitType type) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    /**
     * Left abstract so each subclass decides which view takes the full screen.
     */
    @Override
    public abstract void setFullScreenView(View v);

    @Override
    public void onForceStop() {

    }

    @Override
    public void onBroadcastReceived(String message) {

    }

    @Override
    public void onAudioStateChanged(boolean enabled) {

    }

    @Override
    public void onForceLeave() {

    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    @Override
    public void onForceClose() {

    }

    @Override
    public void onVideoStateChanged(boolean enabled) {

    }

    @Override
    public void onClearCanvasReceived() {

    }

}
