/*
 * Hosts replay video by joining a shared playback engine's player, a PBRoom built from the current
 * video params, a presenter that holds the list of those params, and UI components looked up by
 * key (controller, PPT, old chat, chat). attachPlaybackEngine must come first: it takes the
 * engine's player and params, starts playback, creates or resets the room, binds PPT and chat by
 * entity type and dispatches navigation state to the components. Moving to another item (next,
 * previous, select, session, completion) always notifies the switch listener, moves the presenter,
 * re-enters the room and then notifies the current-item listener. Events raised by the components
 * come back through onCustomEvent and are routed to whichever host listeners are set, and destroy
 * quits the room and drops several listeners.
 */
package com.zenberix.playback.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.activity.ComponentActivity;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.PBRoomImpl;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.chat.ChatComponent;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.listener.LiveBackQuitListener;
import com.zenberix.playback.ui.listener.OnAsyncLoadMoreDataListener;
import com.zenberix.playback.ui.listener.OnAttachPlaybackEngineCallback;
import com.zenberix.playback.ui.listener.OnBackPressedListener;
import com.zenberix.playback.ui.listener.OnCatalogClickListener;
import com.zenberix.playback.ui.listener.OnCommentListener;
import com.zenberix.playback.ui.listener.OnIFrameOperationListener;
import com.zenberix.playback.ui.listener.OnPlayCompleteListener;
import com.zenberix.playback.ui.listener.OnPlayCurrListener;
import com.zenberix.playback.ui.listener.OnPlaySwitchListener;
import com.zenberix.playback.ui.listener.OnPlayerReRequestListener;
import com.zenberix.playback.ui.listener.OnProjectionScreenListener;
import com.zenberix.playback.ui.listener.OnShareListener;
import com.zenberix.playback.ui.widget.BaseVideoView;
import com.zenberix.playback.util.NetWatchUtil;
import com.zenberix.playback.util.PBShareDialog;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnDecodeListener;
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener;
import com.zenberix.wzzbvideoplayer.player.ijk.IjkPlayer;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the view side of PlayBackViewContract; the presenter is created in initPresenter and
 * handed back through setPresenter, and nearly every flow here reads the current item from it.
 */
public class PlaybackView extends BaseVideoView implements PlayBackViewContract.View {

    private OnBackPressedListener backPressedListener;
    private OnPlaySwitchListener playSwitchListener;
    private OnPlayCurrListener playCurrListener;
    private OnProjectionScreenListener projectionScreenListener;
    private OnIFrameOperationListener iframeOperationListener;
    private OnPlayCompleteListener playCompleteListener;
    private HashMap<String, Integer> skinPackage;
    private OnPlayerReRequestListener playerReRequestListener;

    /**
     * Created on the first enterRoom or attachPlaybackEngine and bound to the player once; later
     * entries only reset it with new params. destroy quits it and nulls it, so the next entry
     * builds a fresh room.
     */
    private PBRoom pbRoom;
    /**
     * Filled only through setPresenter; initPresenter keeps no reference to the object it
     * constructs.
     */
    private PlayBackViewContract.Presenter presenter;
    private OnCommentListener commentListener;

    /**
     * Only stored and returned by the two accessors below.
     */
    private boolean isSupportBackgroundPlay;
    private OnDecodeListener decodeListener;
    private LiveBackQuitListener liveBackQuitListener;
    /**
     * Defaults to HK; doPlayComplete takes its GT branch only when this equals GT, and every other
     * value goes to the session or next-item branch.
     */
    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.HK;
    /**
     * When set, load and attachPlaybackEngine pass the current params to it instead of calling
     * reloadNotifyEvent.
     */
    private OnAsyncLoadMoreDataListener asyncLoadMoreDataListener;
    private OnShareListener shareListener;
    /**
     * Receives error when the engine has no player at attach time, and success once
     * attachPlaybackEngine has run to the end.
     */
    private OnAttachPlaybackEngineCallback attachPlaybackEngineCallback;
    private OnFirstFrameListener firstFrameListener;
    private OnCatalogClickListener catalogClickListener;

    public PlaybackView(Context context) {
        super(context);
    }

    public PlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void supportBackgroundPlay(boolean is) {
        isSupportBackgroundPlay = is;
    }

    public boolean isSupportBackgroundPlay() {
        return isSupportBackgroundPlay;
    }

    public void setLiveBackQuitListener(LiveBackQuitListener liveBackQuitListener) {
        this.liveBackQuitListener = liveBackQuitListener;
    }

    /**
     * Goes to IjkPlayer's static setter, so it is not bound to this view's player instance and
     * destroy does not clear it.
     */
    public void setDecodeListener(OnDecodeListener listener) {
        IjkPlayer.setOnDecodeListener(listener);
    }

    /**
     * 加载视频
     */
    @Override
    public void load() {
        // zenbeRixVideoPlayer is filled by attachPlaybackEngine, so load before attaching fails
        // here instead of inside the room.
        if (zenbeRixVideoPlayer == null) {
            throw new IllegalArgumentException("must attach playback engine before load");
        }

        if (presenter != null) {
            presenter.startLoad();
            enterRoom(presenter.getCurrentParams());
        }

        // Without a presenter the room is not entered, but reloadNotifyEvent still runs and sends
        // only the reload-over event, because its other events need a presenter.
        if (asyncLoadMoreDataListener != null && presenter != null) {
            asyncLoadMoreDataListener.onLoadMoreData(presenter.getCurrentParams());
        } else {
            reloadNotifyEvent();
        }
    }

    /**
     * Shared by load, replay and every navigation path: clears the controller, makes sure a room
     * exists for the params, resets the statistics steps, enters the room, then binds PPT and chat
     * and dispatches state. The room must exist before initPPT and initChat, which hand pbRoom to
     * the components.
     */
    private void enterRoom(IVideoInfoParams params) {
        if (componentContainer != null) {
            ((PBControllerComponent) (componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT))).clear();
        }
        if (pbRoom == null) {
            pbRoom = PBRoomImpl.createPBRoom(context, params);
            pbRoom.bindVideoPlayer(zenbeRixVideoPlayer);
        } else {
            pbRoom.reset(params);
        }
        // These are static on PlayerStatisticsHelper, so clearStep wipes whatever an earlier entry
        // recorded before step0 and step11 receive the same timestamp.
        PlayerStatisticsHelper.isFirstReport=false;
        PlayerStatisticsHelper.clearStep();
        PlayerStatisticsHelper.saveStep("step0",System.currentTimeMillis());
        PlayerStatisticsHelper.saveStep("step11",System.currentTimeMillis());
        pbRoom.enterRoom();
        initPPT();
        initChat();
        notifyEvent();
    }

    /**
     * Dispatches the current entity number, then the same events as reloadNotifyEvent, then the
     * entity type of the current params. presenter is used unchecked in the first call, so it must
     * be set.
     */
    private void notifyEvent() {
        onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CURRENT, BundlePool.obtain(presenter.getEntityNumber()));
        onPlayEvent(UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER, BundlePool.obtain());
        if (presenter != null && presenter.isHavePre()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_PRE, BundlePool.obtain());
        }
        if (presenter != null && presenter.isHaveNext()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT, BundlePool.obtain());
        }
        if (presenter != null && !presenter.isHaveNext() && !presenter.isHavePre()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CENTER, BundlePool.obtain());
        }
        // Reads the entity type through getVideoInfoParams, the same value initPPT and initChat
        // branch on.
        if (presenter != null && presenter.getCurrentParams() != null) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE, BundlePool.obtain(presenter.getCurrentParams().getVideoInfoParams().getEntityType()));
        }
    }

    /**
     * Writes the list into the engine singleton, which attachPlaybackEngine reads, and into the
     * presenter, then redispatches navigation state so the components match the new list.
     */
    private void notifyData(List<IVideoInfoParams> list) {
        ZenbeRixPlayBackEngine.getInstance().resetParams(list);
        if (presenter != null) presenter.notifyData(list);
        reloadNotifyEvent();
    }

    private void notifyPlayComplete() {
    }

    /**
     * 播放结束后的下一步处理
     */
    @Override
    protected void doPlayComplete() {
        super.doPlayComplete();
        if (playCompleteListener != null) {
            playCompleteListener.onPlayComplete(getCurrVideoInfoParams());
        }
        if (partnerType != null && partnerType == LPConstants.PartnerType.GT) {
            if (getCustomInfo() != null && getCustomInfo().entityType.equals("3")) {
                componentContainer.addComponentByKey(ComponentKey.FINISH_VIEW_COMPONENT);
            }
        } else {
            String nextSession = presenter.getNextSession();
            if (TextUtils.isEmpty(nextSession)) {
                UIToastUtil.getInstance().showToast(getContext(), getContext().getResources().getString(R.string.liveback_play_complete_tip));
                componentContainer.addComponentByKey(ComponentKey.LOADING_COMPONENT);
                doPlayNext();
            } else {
                doPlaySession(nextSession);
            }

        }
    }

    @Override
    protected void doPlaySession(String session) {
        super.doPlaySession(session);
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlaySession(session);
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlayNext() {
        super.doPlayNext();
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlayNext();
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlayPre() {
        super.doPlayPre();
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlayPrevious();
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doPlaySelect(String selectType) {
        super.doPlaySelect(selectType);
        if (presenter != null) {
            notifyPlaySwitch(presenter.getCurrentParams());
            presenter.doPlaySelect(selectType);
            enterRoom(presenter.getCurrentParams());
            notifyPlayCurrent(presenter.getCurrentParams());
        }
    }

    @Override
    protected void doRePlay() {
        enterRoom(presenter.getCurrentParams());
    }

    /**
     * Entity type "1" binds the PPT component to the current room; any other value unbinds it, so
     * the PPT component is not left on a room from an earlier item. getEntityType must not return
     * null.
     */
    private void initPPT() {
        if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("1")) {
            ((PPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT)).bindPBRoom(pbRoom);
        } else {
            ((PPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT)).unBindPBRoom();
        }
    }

    /**
     * Only one chat component is fed from the room's chat VM at a time: "1" feeds the old chat and
     * disconnects the new one, "3" the reverse, and any other type disconnects both.
     */
    private void initChat() {
        OldChatComponent oldChatComponent = (OldChatComponent) componentContainer.getComponentByKey(ComponentKey.OLD_CHAT_COMPONENT);
        ChatComponent chatComponent = (ChatComponent) componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
        if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("1")) {
            oldChatComponent.loadMessage(pbRoom.getChatVM());
            chatComponent.disConnect();
        } else if (presenter.getCurrentParams().getVideoInfoParams().getEntityType().equals("3")) {
            chatComponent.loadMessage(pbRoom.getChatVM());
            oldChatComponent.disConnect();
        } else {
            oldChatComponent.disConnect();
            chatComponent.disConnect();
        }

    }

    /**
     * Clears both the room's chat VM and the chat component; it does nothing while no room exists.
     */
    private void clearChat() {
        if (pbRoom != null) {
            pbRoom.getChatVM().clearChat();
            ChatComponent chatComponent = (ChatComponent) componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
            if (chatComponent != null) {
                chatComponent.clearChat();
            }
        }
    }

    /**
     * This and the next two setters forward their flag to the controller component, so
     * componentContainer must already hold it.
     */
    public void unEnableNotScreenCast(boolean unEnableNotScreenCast) {
        ((PBControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).unEnableNotScreenCast(unEnableNotScreenCast);
    }

    public void unEnableNotDisturb(boolean unEnableNotDisturb) {
        ((PBControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).unEnableNotDisturb(unEnableNotDisturb);
    }

    public void unEnableCatalog(boolean unEnableCatalog) {
        ((PBControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).unEnableCatalog(unEnableCatalog);
    }

    public void pauseVideo() {
        requestPause();
    }

    public void startVideo() {
        requestPlay();
    }

    public void updateVideoInfoParams(List<IVideoInfoParams> list) {
        notifyData(list);
    }

    /**
     * Flattens chapters in order and skips any whose list is null or empty; chapters with 2, no
     * and 3 items give a 5-item list. An empty input still reaches notifyData as an empty list.
     */
    public void updateChapterVideoInfoParams(List<IChapterModel> paramsLists) {
        List<IVideoInfoParams> list = new ArrayList<>();
        for (IChapterModel item : paramsLists) {
            if (item.getParamsLists() != null && item.getParamsLists().size() > 0) {
                list.addAll(item.getParamsLists());
            }
        }
        notifyData(list);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (pbRoom != null) {
            pbRoom.quitRoom();
            pbRoom = null;
        }
        if (presenter != null) presenter.destroy();
        NetWatchUtil.getInstance().release();
        releaseListeners();
    }

    private void releaseListeners() {
        playSwitchListener = null;
        playCurrListener = null;
        projectionScreenListener = null;
        backPressedListener = null;
        iframeOperationListener = null;
    }

    @Override
    public LPConstants.PartnerType getPartnerType() {
        return partnerType;
    }

    /**
     * null while no presenter is set, and doPlayComplete passes that null straight to the
     * completion listener.
     */
    public IVideoInfoParams getCurrVideoInfoParams() {
        return presenter != null ? presenter.getCurrentParams() : null;
    }

    @Override
    protected void exit(boolean exitPlayer) {
        if (backPressedListener != null && presenter != null) {
            backPressedListener.onBackPressed(presenter.getCurrentParams(), getCurrPos(), getDuration());
        }
    }

    /**
     * 0 when no player is attached, so the back-press report does not fail before attach.
     */
    private int getCurrPos() {
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.getCurrentPosition() : 0;
    }

    /**
     * null when no player is attached.
     */
    public Bitmap getSnapshot() {
        if (zenbeRixVideoPlayer != null) {
            return zenbeRixVideoPlayer.takeSnapshot();
        }
        return null;
    }

    @Override
    protected List<PBSession> getSessions() {
        return presenter != null ? presenter.getSessions() : null;
    }

    @Override
    protected void onCustomEvent(int code, Bundle bundle) {
        switch (code) {
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_SHARE:
                if (shareListener != null) {
                    // The dialog shows the listener's share list, and the clicked index goes back
                    // to the same listener with this view's context.
                    PBShareDialog instance = PBShareDialog.newInstance(shareListener.getShareList());
                    instance.setListener(index -> {
                        shareListener.onShareClicked(getContext(), index);
                    });
                    showDialogFragment(getContext(), instance);
                }
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_COMMON:
                if (commentListener != null) commentListener.showComment(context);
                break;
            // After the first frame, the controller is updated with the comment status the
            // listener returns for the lessonId in the player's custom params.
            case UIEventKey.CUSTOM_CODE_REQUEST_FIRST_FRAME:
                if (firstFrameListener != null) firstFrameListener.onFirstFrame();
                if (commentListener != null) {
                    ((ControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).componentStatus(commentListener.getCurrentCommentStatus(zenbeRixVideoPlayer.getCustomParams().lessonId));
                }
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_PROJECTION_SCREEN:
                // The icon id arrives under "int_data_2", and the dialog shown is whatever the
                // listener builds for it.
                int iconId = bundle.getInt("int_data_2");
                if (projectionScreenListener != null)
                    showDialogFragment(context, projectionScreenListener.projectionScreenGuideIconClick(context, iconId));
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION:
                // The operation case passes only the model's message plus the current params,
                // while the status case below passes the whole model.
                PBDotModel model = (PBDotModel) bundle.getSerializable("serializable_data");
                if (iframeOperationListener != null)
                    iframeOperationListener.onIFrameOperation(model.message, presenter.getCurrentParams());
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_IFRAME_OPERATION_STATUS:
                PBDotModel dotModel = (PBDotModel) bundle.getSerializable("serializable_data");
                if (iframeOperationListener != null)
                    iframeOperationListener.notifyPointStatus(dotModel, getCurrVideoInfoParams());
                break;
            case UIEventKey.CUSTOM_CODE_REQUEST_CATALOG_CLICK:
                if (catalogClickListener != null) catalogClickListener.click();
                break;
            default:
                break;
        }

    }


    public void setCatalogClickListener(OnCatalogClickListener catalogClickListener) {
        this.catalogClickListener = catalogClickListener;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.playCompleteListener = listener;
    }

    public void setPlaySwitchListener(OnPlaySwitchListener listener) {
        this.playSwitchListener = listener;
    }

    public void setPlayCurrListener(OnPlayCurrListener listener) {
        this.playCurrListener = listener;
    }

    public void setIframeOperationListener(OnIFrameOperationListener listener) {
        this.iframeOperationListener = listener;
    }

    public void setPlayerReRequestListener(OnPlayerReRequestListener playerReRequestListener) {
        this.playerReRequestListener = playerReRequestListener;
    }

    public void setProjectionScreenListener(OnProjectionScreenListener listener) {
        this.projectionScreenListener = listener;
    }

    public void setBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    /**
     * Goes to the SkinAnalysisEngine singleton, so the skin applies through that engine and the
     * skinPackage field here is not written.
     */
    public void setSkinPackage(HashMap<String, Integer> skinPackage) {
        SkinAnalysisEngine.getInstance().setSkinPackage(skinPackage);
    }

    /**
     * Resets the start time of the item being left, tells the host, then asks the room to update
     * its memory helper right away when a room exists. params must be non-null.
     */
    private void notifyPlaySwitch(IVideoInfoParams params) {
        params.getVideoInfoParams().resetStartTime();
        if (playSwitchListener != null) playSwitchListener.onSwitch(params);
        if (pbRoom != null) pbRoom.memoryHelperUpdateImmediately();
    }

    private void notifyPlayCurrent(IVideoInfoParams params) {
        if (playCurrListener != null) playCurrListener.onCurrParams(params);
    }

    public void setCommentListener(OnCommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setOnAsyncLoadMoreDataListener(OnAsyncLoadMoreDataListener listener) {
        this.asyncLoadMoreDataListener = listener;
    }

    @Override
    protected void setTaOnly(boolean taOnly) {
        if (pbRoom != null) {
            pbRoom.setTaOnly(taOnly);
        }
    }

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setAttachPlaybackEngineCallback(OnAttachPlaybackEngineCallback callback) {
        this.attachPlaybackEngineCallback = callback;
    }

    public void setFirstFrameListener(OnFirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    @Override
    protected void initPresenter() {
        new PlaybackViewPresenter(this);
    }

    @Override
    public void setPresenter(PlayBackViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing without a presenter, which leaves getCurrentParams unable to supply the params
     * that attachPlaybackEngine needs next.
     */
    public void initVideoInfoParams(List<IVideoInfoParams> list) {
        if (presenter != null) presenter.initVideoInfoParams(list);
    }

    /**
     * Joins the engine's shared player and params to this view: without a player it only reports
     * error. Otherwise it starts playback, creates or resets the room without calling
     * pbRoom.enterRoom, binds PPT and chat, dispatches state, registers session updates and
     * reports success.
     */
    public void attachPlaybackEngine() {
        if (ZenbeRixPlayBackEngine.getInstance().getPlayer() == null) {
            if (attachPlaybackEngineCallback != null) attachPlaybackEngineCallback.error();
            return;
        }
        // initPlayer has to run first: the lifecycle observer, play() and the room binding below
        // all use zenbeRixVideoPlayer.
        initPlayer(ZenbeRixPlayBackEngine.getInstance().getPlayer());
        initVideoInfoParams(ZenbeRixPlayBackEngine.getInstance().getParams());

        // The player is added as a lifecycle observer only when the view's context is a
        // ComponentActivity; other contexts get no lifecycle tracking.
        if (getContext() instanceof ComponentActivity) {
            ((ComponentActivity) getContext()).getLifecycle().addObserver(zenbeRixVideoPlayer);
        }
        zenbeRixVideoPlayer.play();

        // presenter must be set here, since its current params build or reset the room.
        if (pbRoom == null) {
            pbRoom = PBRoomImpl.createPBRoom(context, presenter.getCurrentParams());
            pbRoom.bindVideoPlayer(zenbeRixVideoPlayer);
        } else {
            pbRoom.reset(presenter.getCurrentParams());
        }
        // Only step11 is recorded on this path; clearing the steps and step0 happen in enterRoom.
        PlayerStatisticsHelper.saveStep("step11",System.currentTimeMillis());
        initPPT();
        initChat();
        notifyEvent();

        // Same choice as in load: the async listener gets the current params, otherwise navigation
        // state is redispatched.
        if (asyncLoadMoreDataListener != null && presenter != null) {
            asyncLoadMoreDataListener.onLoadMoreData(presenter.getCurrentParams());
        } else {
            reloadNotifyEvent();
        }
        initSessionListener();
        if (attachPlaybackEngineCallback != null) attachPlaybackEngineCallback.success();
    }

    /**
     * Sessions are pushed again whenever the player reports a data-load status, and the controller
     * is given the current sessions right away, which are null without a presenter.
     */
    private void initSessionListener() {
        zenbeRixVideoPlayer.addOnDataLoadStatusListener(() -> notifySessions(getSessions()));
        ((ControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).initSessions(getSessions());
    }

    /**
     * For HKDirectInfoParams the video info is reset from its current item before the base replay
     * runs, so the entity type follows that item.
     */
    private void rePlay(IVideoInfoParams params) {
        if (params.getVideoInfoParams() instanceof HKDirectInfoParams) {
            resetVideoInfo(((HKDirectInfoParams) params.getVideoInfoParams()).getCurrentItem());//在此处更新播放的实体类型
        }
        super.doRePlay();
    }

    /**
     * Re-enters the room for the current params, the same as doRePlay; presenter must be set.
     */
    public void rePlay() {
        enterRoom(presenter.getCurrentParams());
    }

    /**
     * Dispatches reload-over, then an event for each of isHavePre and isHaveNext that is true, and
     * the center event only when both are false. Without a presenter only reload-over is sent.
     */
    private void reloadNotifyEvent() {
        onPlayEvent(UIEventKey.CUSTOM_CODE_DATA_RELOAD_OVER, BundlePool.obtain());
        if (presenter != null && presenter.isHavePre()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_PRE, BundlePool.obtain());
        }
        if (presenter != null && presenter.isHaveNext()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_NO_NEXT, BundlePool.obtain());
        }
        if (presenter != null && !presenter.isHaveNext() && !presenter.isHavePre()) {
            onPlayEvent(UIEventKey.CUSTOM_CODE_DISPATCH_PLAY_CENTER, BundlePool.obtain());
        }
    }

}
