/*
 * Declares the contract between the live room's presenters and the screen that hosts them.
 * Presenters query the room, the room param, the user and the permission checks through it, and
 * push room events to it as callbacks. Abstract methods are ones every screen must answer. Default
 * methods either do nothing, return a fixed value, or derive an answer from other methods of the
 * same contract, so an implementation overrides only what it shows. Some defaults chain into
 * abstract ones, so overriding the abstract method also changes what they do.
 */
package com.baijiahulian.live.ui.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import java.util.HashMap;
import java.util.Map;

/**
 * The room screen as its presenters see it: the room, its param and user, permissions, and the
 * room's events (class, teacher, media, speak, notices), which the screen shows. The events a
 * screen may leave alone do nothing by default.
 */
public interface LiveActivity extends BaseRouter {

    LiveRoom getLiveRoom();

    void onLiveRoomReady(LiveRoom liveRoom);

    LPPlayerView createPlayerView();

    void exitActivity();

    LiveSDKWithUI.LPRoomParam getRoomParam();

    String getPhoneNumber();

    boolean checkMicPermission();

    boolean checkCameraPermission();

    void onFeedbackInput(String message, LPConstants.InputType inputType);

    void showKeyboardInput(LPConstants.InputType inputType, String msg);

    void onTeacherEnterClass();

    void onTeacherLeaveClass();

    void onTeacherCloseAv();

    void onVideoOpened();

    void onVideoClosed();

    void onAudioOpened();

    void onAudioClosed();

    void onVideoStarted();

    boolean isTeacherOrAssistant();

    boolean isRoomFlag();

    void refreshRoom();

    void onSpeakRequestPermitted(boolean canceled);

    void onRoomStatus(String roomState);

    void onVideoApplyRequest(String userId);

    void onPlaybackError(int err, String msg);

    void onVideoApplyCanceled(String userId);

    void onSnapshotTaken(Bitmap m);

    void onLiveClosed();

    void onAudioFrame(byte[] data);

    void onLiveBegin();

    void onLiveEnd();

    void onClassBegin();

    void onLiveError(LPError error);

    void onClassEnd();

    void onUnavailable();

    void onKickedOut();

    void onForbidChatChanged(Boolean forbidden);

    void onSpeakRequestResponse(boolean permit);

    void onForbidRaiseHandChanged(Boolean forbidden);

    void onSpeakTimeout();

    void onVideoFrame(byte[] data);

    Map<String, LiveConstants.StreamInfo> getUserStreamMap();

    void onClassTimeChanged(long time, boolean running);

    void onMicrollActiveUser(LPMicrollActiveUserModel m);

    void onJsonMessage(LPJsonModel m);

    void commonClickReport(HashMap<String, String> param);

    boolean isAudioOnly();

    void onJsonCommand(LPJsonModel m);

    void onForceOff();

    LiveConstants.ClientType getClientType();

    LPGroupMapModel getGroupMap();

    String[] getShortcutReply();

    void onStreamSizeChanged(int currentSize, int total);

    void onSpeakStateChanged(boolean ready, boolean canceled);

    void onTimeUp();

    boolean isParentRoom();

    boolean isPlaybackMode();

    boolean isGroupMode();

    void onMicrollEnd(LPRoomMicrollEndModel m);

    void onNoticeReceived(String notice);

    void onDocumentSwitch(boolean isPPT);

    void navigateToShare();

    void onVideoApplyResponse(boolean answer);

    void onForceReopen();

    void showWaitState(LPConstants.WaitType type);

    void onVideoSizeChanged(int width, int height);

    void setFullScreenView(View playerView);

    void onForceStop();

    void onBroadcastReceived(String message);

    void onAudioStateChanged(boolean enabled);

    void onForceLeave();

    boolean isLandscape();

    void onForceClose();

    void onVideoStateChanged(boolean enabled);

    void onClearCanvasReceived();

    default void onMicrophoneToggled(boolean open) {
    }

    default void setBrushAuthInfo(LPResRoomBrushAuthInfo authInfo) {
    }

    default void onBroadcast(String cdnUrl) {
    }

    default void onRecordingStarted() {
    }

    default void handleBrushAuthChange(LPResRoomBrushAuthInfo authInfos) {
    }

    default void onRoomStateChanged() {
    }

    default void showExtraMenu() {
    }

    default void onIframeMessage(LPJsonModel jsonModel) {
    }

    default void onRoomEnded() {
    }

    default void onRoomReset() {
    }

    default void onStreamStopped() {
    }

    default void hideWaitingView() {
    }

    default void showWaitingView(LPConstants.WaitType type) {
    }

    default void showPermissionGuide() {
    }

    default void checkMediaPermissions() {
    }

    default void clearPlayerContainer() {
    }

    default void showAnnouncement() {
    }

    default void onAnnouncementReceived(IAnnouncementModel iAnnouncementModel) {
    }

    default void setSelfVideoVisible(boolean visible) {
    }

    default void onRemoteMessage(String message) {
    }

    /**
     * The two-argument form drops the all flag and passes forbidden on to the one-argument method,
     * so a screen that wants to tell a room-wide ban from a personal one must override this form.
     */
    default void onForbidChatChanged(Boolean forbidden, boolean all) {
        onForbidChatChanged(forbidden);
    }

    /**
     * A separate hook for a room-wide ban that does not call onForbidChatChanged, so it does
     * nothing unless overridden.
     */
    default void onForbiddenChatAll(Boolean forbidden) {
    }

    default void reportLog(String log) {
    }

    default void onClassRest(boolean rest) {
    }

    default void onClassSwitch(boolean switching) {
    }

    default void onClassBellStatus(boolean ringing) {
    }

    default void handleStartTalk(LPJsonModel jsonModel) {
    }

    default void refreshBrowser() {
    }

    /**
     * Returns false, so by default teacher media is never ignored.
     */
    default boolean shouldIgnoreTeacherMedia() {
        return false;
    }

    default void onPresenterStreamChanged() {
    }

    default void onMicrollStart(int type, String userId) {
    }

    default void onCloudRecordStatusChanged(Boolean recording) {
    }

    /**
     * Returns false, so a switch of the recorder's link is not blocked unless a screen overrides
     * this.
     */
    default boolean isRecorderLinkSwitchBlocked() {
        return false;
    }

    /** The microphone panels' calls: the user a panel shows, a moved seat, the local preview. */
    default void setUserId(String userId) {
    }

    default void setMicPosition(int oldPosition, int position) {
    }

    default void setPreviewBitmap(Bitmap bitmap) {
    }

    default void stopPreview() {
    }

    /** Teachers and assistants may chat while the room or they are muted. */
    default boolean isForbidExempt() {
        // Follows isTeacherOrAssistant exactly, so overriding that method also changes who is
        // exempt.
        return isTeacherOrAssistant();
    }

    default boolean isChatAvailable() {
        // Chat counts as available as soon as a room is attached; this does not consult any forbid
        // flag.
        return getLiveRoom() != null;
    }

    default boolean isLive() {
        // This is only the negation of isPlaybackMode, so a screen that changes which mode it
        // reports changes both answers at once.
        return !isPlaybackMode();
    }

    default boolean isLiveRunning() {
        // The null check comes first, so isClassStarted is reached only when a room exists; with
        // no room yet the answer is false rather than an exception.
        return getLiveRoom() != null && getLiveRoom().isClassStarted();
    }

    default boolean isLiveEnded() {
        // Returns false by default, so a screen that never overrides it never reports the live as
        // ended, even after onLiveEnd.
        return false;
    }

    default boolean isToolEnabled() {
        // Returns false unless overridden.
        return false;
    }

    default void showMessage(String message) {
    }

    default void setChatEnabled(boolean enabled) {
    }

    default void openShortcuts() {
    }

    default void openUrl(String url) {
    }

    default void openIframe(String url) {
    }

    default void openGaotuPage(String url) {
    }

    default void openSpeakMode() {
    }

    default void openSettings() {
    }

    default void hideBottomMenu() {
    }

    default void startRecord() {
    }

    default void startCloudRecord() {
    }

    /**
     * The channel argument is ignored, and every channel leads to the same navigateToShare call.
     */
    default void share(String channel) {
        navigateToShare();
    }

    /** Opens the microphone of the current user when allowed. */
    default void attachAudio() {
        // getLiveRoom is used without a check, so call this only once the room is ready. When
        // checkMicPermission returns false nothing happens, and no request for the permission is
        // made here.
        if (checkMicPermission()) {
            getLiveRoom().getRecorder().attachAudio();
        }
    }
}
