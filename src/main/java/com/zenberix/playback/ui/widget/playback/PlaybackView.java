/*
 * A video view that plays one item from a list of recorded entries and switches between items. Its
 * presenter is made in initPresenter and registers itself back through setPresenter. Base-class
 * actions (previous, next, select, session change, completion) are forwarded to the presenter,
 * which picks the new params and calls enterRoom here. enterRoom creates or resets the PBRoom,
 * enters it, wires the PPT and chat components by entity type, then emits playback events. destroy
 * releases the presenter's references and quits the room.
 */
package com.zenberix.playback.ui.widget.playback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.PBRoomImpl;
import com.zenberix.playback.ui.PlaybackSDKUI;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.chat.ChatComponent;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.HKPPTComponent;
import com.zenberix.playback.ui.listener.DoPlaybackOperationListener;
import com.zenberix.playback.ui.listener.PlaybackRouterListener;
import com.zenberix.playback.ui.widget.BaseVideoView;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.List;

public class PlaybackView extends BaseVideoView implements DoPlaybackOperationListener, PlayBackViewContract.View {

    /**
     * Filled by the presenter's constructor via setPresenter; most calls here guard against it
     * being null.
     */
    private PlayBackViewContract.Presenter presenter;

    /**
     * Created on the first enterRoom and reused through reset for later items. It is quit and
     * nulled in destroy, so a later enterRoom would build a fresh one.
     */
    private PBRoom pbRoom;

    public PlaybackView(Context context) {
        super(context);
    }

    public PlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initPresenter() {
        // The instance is not stored here: its constructor calls setPresenter(this), which fills
        // the field.
        new PlaybackViewPresenter(this);
    }

    @Override
    protected void exit() {
        if (presenter != null) {
            presenter.exit();
        }
    }

    @Override
    protected void doPlayPre() {
        super.doPlayPre();
        onPlayEvent(-80035, BundlePool.obtain());
        if (presenter != null) {
            presenter.doPlayPrevious();
        }
    }

    @Override
    protected void doRePlay() {
        super.doRePlay();
        onPlayEvent(-80035, BundlePool.obtain());
        // Replay restarts the current item in the player directly, without the presenter, so no
        // room is re-entered and the selection does not change.
        if(zenbeRixVideoPlayer != null){
            zenbeRixVideoPlayer.rePlay();
        }
    }

    @Override
    protected void doPlaySelect(String entityNumber) {
        // Unlike previous and next, the event is emitted before the base-class handling rather
        // than after it.
        onPlayEvent(-80035, BundlePool.obtain());
        super.doPlaySelect(entityNumber);
        if (presenter != null) {
            presenter.doPlaySelect(entityNumber);
        }
    }

    @Override
    protected void doPlayNext() {
        super.doPlayNext();
        onPlayEvent(-80035, BundlePool.obtain());
        if (presenter != null) {
            presenter.doPlayNext();
        }
    }

    @Override
    protected void doPlaySession(String sessionID) {
        // No event is emitted here, unlike the other switch paths.
        super.doPlaySession(sessionID);
        if (presenter != null) {
            presenter.doPlaySession(sessionID);
        }
    }

    @Override
    protected void doPlayComplete(String sessionID) {
        super.doPlayComplete(sessionID);
        // An empty or null session ID shows the completion toast and advances the list through
        // doPlayNext. Otherwise the current item is re-entered with the given session through
        // doPlaySession.
        if (TextUtils.isEmpty(sessionID)) {
            UIToastUtil.getInstance().showToast(getContext(), getContext().getResources().getString(R.string.liveback_play_complete_tip));
            doPlayNext();
        } else {
            doPlaySession(sessionID);
        }
    }

    @Override
    protected void handleCacheInfo(int stage, String descript) {
        super.handleCacheInfo(stage, descript);

    }

    @Override
    public void onEvent(final int eventCode, Bundle bundle) {
        super.onEvent(eventCode, bundle);
    }

    @Override
    public void onPlayEvent(int eventCode, Bundle bundle) {
        super.onPlayEvent(eventCode, bundle);
    }

    @Override
    public void enterRoom(IVideoInfoParams params) {

        // Only the first call binds the player; later calls reset the same room with the new
        // params, so the binding made here is kept.
        if (pbRoom == null) {
            pbRoom = PBRoomImpl.createPBRoom(context, params);
            pbRoom.bindVideoPlayer(zenbeRixVideoPlayer);
        } else {
            pbRoom.reset(params);
        }
        PBActionStatistics.getInstance().saveStep("step0", String.valueOf(System.currentTimeMillis()));
        PBActionStatistics.getInstance().saveStep("step11", String.valueOf(System.currentTimeMillis()));
        // Entering comes after create or reset and before the component setup, because initPPT and
        // initChat read pbRoom and its chat VM.
        pbRoom.enterRoom();
        initPPT();
        initChat();
        notifyEvent();
    }

    @Override
    protected void initData() {
        // Reads the video info from the player, so zenbeRixVideoPlayer must already exist when
        // this runs.
        PBActionStatistics.getInstance().initDataSource(getContext(), zenbeRixVideoPlayer.getVideoInfo());
    }

    private void initChat() {
        OldChatComponent oldChatComponent = (OldChatComponent) componentContainer.getComponentByKey(ComponentKey.OLD_CHAT_COMPONENT);
        ChatComponent chatComponent = (ChatComponent) componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
        // Type "1" loads messages into the old chat component and disconnects the new one, and
        // type "3" does the reverse. Any other type disconnects both. The presenter and its
        // current params must be non-null here.
        if (presenter.getCurrentParams().getEntityType().equals("1")) {
            oldChatComponent.loadMessage(pbRoom.getChatVM());
            chatComponent.disConnect();
        } else if (presenter.getCurrentParams().getEntityType().equals("3")) {
            chatComponent.loadMessage(pbRoom.getChatVM());
            oldChatComponent.disConnect();
        } else {
            oldChatComponent.disConnect();
            chatComponent.disConnect();
        }
    }

    private void initPPT() {
        // The PPT component is bound to the room only for entity type "1"; every other type
        // unbinds it.
        if (presenter.getCurrentParams().getEntityType().equals("1")) {
            ((HKPPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT)).bindPBRoom(pbRoom);
        } else {
            ((HKPPTComponent) componentContainer.getComponentByKey(ComponentKey.PPT_COMPONENT)).unBindPBRoom();
        }
    }

    private void notifyEvent() {
        // Events go out in a fixed order: first the entity number, then one event each for a true
        // isHavePre and a true isHaveNext. A separate event follows when both are false, and the
        // entity type comes last.
        onPlayEvent(-80021, BundlePool.obtain(presenter.getEntityNumber()));
        if (presenter != null && presenter.isHavePre()) {
            onPlayEvent(-80025, BundlePool.obtain());
        }
        if (presenter != null && presenter.isHaveNext()) {
            onPlayEvent(-80024, BundlePool.obtain());
        }
        if (presenter != null && !presenter.isHaveNext() && !presenter.isHavePre()) {
            onPlayEvent(-80026, BundlePool.obtain());
        }
        if (presenter != null && presenter.getCurrentParams() != null) {
            onPlayEvent(-80027, BundlePool.obtain(presenter.getCurrentParams().getEntityType()));
        }
    }

    /**
     * Must be called before load, since the presenter's startLoad throws when the list was never
     * set.
     */
    public void initVideoInfoParams(List<IVideoInfoParams> videoInfoParamsList) {
        if (presenter != null) {
            presenter.initVideoInfoParams(videoInfoParamsList);
        }
    }

    @Override
    public void setPresenter(PlayBackViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
        // After the base teardown, the presenter drops its view and router. The room is then quit
        // and nulled, so setTaOnly, clearChat and getPBRoom see no room afterwards.
        super.destroy();
        if (presenter != null) {
            presenter.destroy();
        }
        if (pbRoom != null) {
            pbRoom.quitRoom();
            pbRoom = null;
        }
    }

    @Override
    public void load() {
        if (presenter != null) {
            // Validates the list, picks the default item and enters its room through the
            // presenter.
            presenter.startLoad();
        }
    }

    @Override
    public void setRouter(PlaybackRouterListener routerListener) {
        if (presenter != null) {
            presenter.setRouterListener(routerListener);
        }
    }

    @Override
    public void setTaOnly(boolean isTaOnly) {
        // Does nothing before the first enterRoom or after destroy.
        if (pbRoom != null) {
            pbRoom.setTaOnly(isTaOnly);
        }
    }

    @Override
    public PBRoom getPBRoom() {
        return pbRoom;
    }

    @Override
    public void onPlaySwitch(IVideoInfoParams currentParams, int successCurrentPos) {
        // 切换回放源之前的一些处理.
        PlaybackSDKUI.getOnPlaySwitchListener().onSwitch(currentParams, successCurrentPos);
    }

    @Override
    public int getCurrPos() {
        // Returns 0 when there is no player.
        return zenbeRixVideoPlayer != null ? zenbeRixVideoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void clearChat() {
        if (pbRoom != null) {
            // Clears the chat VM first, then the new chat component's display. The old chat
            // component is not touched, and nothing happens while there is no room.
            pbRoom.getChatVM().clearChat();

            ChatComponent chatComponent = (ChatComponent) componentContainer.getComponentByKey(ComponentKey.CHAT_COMPONENT);
            if (chatComponent != null) {
                chatComponent.clearChat();
            }
        }
    }

    @Override
    public IVideoInfoParams getCurrVideoInfo() {
        return presenter != null ? presenter.getCurrentParams() : null;
    }

    @Override
    public void pauseVideo() {
        requestPause();
    }

    @Override
    public void startVideo() {
        requestPlay();
    }
}
