package com.baijiahulian.live.ui.interactive.interactiveview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.baijiahulian.live.ui.ComponentContainer;
import com.baijiahulian.live.ui.ComponentKey;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.component.LiveComponent;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.baijiahulian.live.ui.interactive.announcement.AnnouncementPresenterImpl;
import com.baijiahulian.live.ui.interactive.announcement.InteractiveAnnouncementFragment;
import com.baijiahulian.live.ui.interactive.chat.InteractiveChatComponent;
import com.baijiahulian.live.ui.interactive.chat.input.InteractiveMessageSentFragment;
import com.baijiahulian.live.ui.interactive.chat.input.MessageInputPresenterImpl;
import com.baijiahulian.live.ui.interactive.loading.InteractiveLoadingComponent;
import com.baijiahulian.live.ui.interactive.speak.SpeakComponent;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;

/**
 * The interactive room's screen: enters the room for the id, sign and user the activity hands
 * it, shows the loading component's progress meanwhile, then hosts the room's components (the
 * ComponentContainer) as their router; tells the host's RoomEnterListener how the launch goes,
 * and leaves the room when the activity ends.
 */
public class InteractiveView extends FrameLayout implements InteractiveRouter {

    private LiveRoom liveRoom;
    private ComponentContainer componentContainer;

    public InteractiveView(Context context) {
        this(context, null);
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRoom(long roomId, String sign, LiveSDKWithUI.LiveRoomUserModel user,
                         LiveSDKWithUI.LPRoomParam roomParam) {
        final LiveSDKWithUI.RoomEnterListener listener = LiveSDKWithUI.getEnterListener();
        componentContainer = new ComponentContainer(getContext());
        addView(componentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // the loading component shows while the room loads; the others join once it is entered
        final InteractiveLoadingComponent loading =
                (InteractiveLoadingComponent) componentContainer.getComponent(ComponentKey.LOADING_COMPONENT);
        final View loadingView = loading.getView();
        loading.setProgress(0, 1);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onLoading();
        liveRoom = LiveSDK.enterRoom(getContext().getApplicationContext(), roomId, user.getNumber(), user.getName(),
                user.getAvatar(), user.getType(), "0", sign, new LPLaunchListener() {
                    @Override
                    public void onLaunchSteps(int step, int totalSteps, String msg) {
                        loading.setProgress(step, totalSteps);
                    }

                    @Override
                    public void onItemStart(String msg) {
                    }

                    @Override
                    public void onItemFinish(String msg) {
                    }

                    @Override
                    public void onReconnectTimes(String msg, int times) {
                    }

                    @Override
                    public void onLaunchError(LPError error, String msg) {
                        if (listener != null) listener.onLoadingError((int) error.getCode(), error.getMessage());
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom room, String msg) {
                        liveRoom = room;
                        if (componentContainer == null) return;
                        removeView(loadingView);
                        componentContainer.removeComponentByKey(ComponentKey.LOADING_COMPONENT);
                        componentContainer.initRouter(InteractiveView.this);
                        componentContainer.getComponentManager().forEachComponent(LiveComponent::prepare);
                        // the chat builds its list and follows the room's chat once the room is in
                        ((InteractiveChatComponent) componentContainer.getComponent(ComponentKey.CHAT_COMPONENT)).showDrawer();
                        if (listener != null) listener.onLoadingComplete();
                    }
                });
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /** The chat input, anchored at the bottom of the screen whatever the button's place. */
    @Override
    public void showNewChat(int x, int y) {
        InteractiveMessageSentFragment fragment = InteractiveMessageSentFragment.newInstance();
        MessageInputPresenterImpl presenter = new MessageInputPresenterImpl(fragment);
        presenter.setInteractiveView(this);
        fragment.setPresenter(presenter);
        fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "interactive_chat_input");
    }

    /** The room's notice. */
    @Override
    public void showProperty() {
        InteractiveAnnouncementFragment fragment = InteractiveAnnouncementFragment.newInstance();
        AnnouncementPresenterImpl presenter = new AnnouncementPresenterImpl(fragment);
        presenter.setInteractiveView(this);
        fragment.setPresenter(presenter);
        fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "interactive_announcement");
    }

    /** The user's own microphone and camera as the controller sets them: the speak queue's own tile follows. */
    @Override
    public void updateMediaState(boolean videoOn, boolean audioOn) {
        SpeakComponent speak = (SpeakComponent) componentContainer.getComponent(ComponentKey.SPEAK_COMPONENT);
        if (speak != null) speak.updateLocalSpeak(videoOn, audioOn);
    }

    /** The layout panel of the controller: no part of the room answers its choices. */
    @Override
    public void onLayoutToggled() {
    }

    @Override
    public void onLayoutOpen() {
    }

    @Override
    public void onLayoutClose() {
    }

    @Override
    public void changeLayout() {
    }

    /** Camera and microphone answers; no part of the room is waiting on one yet. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
        if (componentContainer != null) {
            componentContainer.resetComponents();
            componentContainer = null;
        }
        if (liveRoom != null) {
            liveRoom.quitRoom();
            liveRoom = null;
        }
    }
}
