/*
 * Declares the room context as an interface. It has getters for the web, room and chat servers,
 * the view models, the managers, the user, room and login models, and the device and version
 * strings. It also has setters for the token, room info, partner id, users, listeners and comment
 * switch. Reactive parts use RxJava types: launch steps come as an Observable of strings, and
 * re-login as a PublishSubject of integers.
 */
package com.zenberix.livecore.context;

import android.content.Context;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.network.LPWebServer;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.impl.LPDebugViewModel;
import com.zenberix.livecore.viewmodels.impl.LPGlobalViewModel;
import com.zenberix.livecore.viewmodels.impl.LPMediaViewModel;
import com.zenberix.livecore.wrapper.LPAVManager;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import java.util.List;

/**
 * The room's context: its servers, view models, users and settings, as LPSDKContextImpl holds them.
 */
public interface LPSDKContext {

    void notifyFirstFrame();

    /**
     * Each of the three create methods takes an LPTaskQueueListener and returns an LPSDKTaskQueue.
     * The name says which stage it is for: initial, room or chat.
     */
    LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener);

    String getAppVersion();

    LPSignalUserLoginModel getCurrentUser();

    LPAVManager getAVManager();

    LPConstants.LPDeployType getDeployType();

    String getDeviceBrand();

    /**
     * getEnterRoomConfig and getNativeInfo both return an LPEnterRoomNative.
     */
    LPEnterRoomNative getEnterRoomConfig();

    List<LPExpressionModel> getExpressions();

    LPFeatureConfig getFeatureConfig();

    LPHubbleManager getHubbleManager();

    /**
     * Given as an Observable, so holders of this value can subscribe to step strings but cannot
     * emit them.
     */
    Observable<String> getLpLaunchStepObservable();

    LPLoginModel getMasterInfo();

    LPMediaModel getMediaInfo();

    LPEnterRoomNative getNativeInfo();

    LPNotificationManager getNotificationManager();

    String getPartnerId();

    LPConstants.LPUserType getRole();

    /**
     * The room id comes back as a String, while LiveSDK.enterRoom takes it as a long.
     */
    String getRoomId();

    LPRoomInfo getRoomInfo();

    OnLiveRoomListener getRoomListener();

    String getRoomToken();

    String getSession();

    boolean getStreamingFromQuickInfo();

    String getSystemVersion();

    String getSystemModel();

    LPUserModel getTeacherUser();

    Context getContext();

    String getPlayIndex();

    LPDebugViewModel getDebugVM();

    String getVersion();

    LPChatServer getChatServer();

    LPRoomServer getRoomServer();

    LPGlobalViewModel getGlobalVM();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    /**
     * changeChatExtension pairs with getChatExtension, and changeGroupMap with getGroupMap.
     */
    void changeChatExtension(LPChatExtension ex);

    LPChatExtension getChatExtension();

    void changeGroupMap(LPGroupMapModel mapModel);

    LPGroupMapModel getGroupMap();

    LPResChatLoginModel getChatLoginModel();

    String[] getShortcutReply();

    /**
     * A PublishSubject can both emit and be subscribed to. A subscriber receives only the integers
     * emitted after it subscribes, none from before.
     */
    PublishSubject<Integer> getReLoginPublishSubject();

    LPWebServer getWebServer();

    LPMediaViewModel getMediaVM();

    String getXStreamServerAddress();

    LPResRoomLoginModel getRoomLoginModel();

    boolean isCommentAvailable();

    void onStepEvent();

    void onFirstFrameEvent(String stepCode);

    void onRSConnectStatusReport(String status, String info);

    boolean hasRestSession();

    boolean isParentRoom();

    void onDestroy();

    void resetSession(String session);

    void setErrorListener(OnLiveRoomListener listener);

    void setLaunchListener(LPLaunchListener launchListener);

    void setCommentAvailable(boolean isAvailable);

    void setEnterRoomSign(String enterRoomSign);

    void setTeacherUser(LPUserModel user);

    void setRoomToken(String mRoomToken);

    void setRoomInfo(LPRoomInfo LPRoomInfo);

    void setPartnerId(String partnerId);

    /**
     * Takes both a name and an actualName, along with the avatar and the LPUserType role.
     */
    void setUser(String number, String name, String actualName, String avatar, LPConstants.LPUserType userType);

    void switchRoomData();

    void updateBGState(boolean ib);
}
