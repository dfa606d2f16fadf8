package com.baijiahulian.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baijiahulian.live.ui.interactive.InteractiveActivity;
import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.io.Serializable;

/**
 * Entry of the live room with its UI: opens the mentoring room (or, for a broadcast room, the
 * interactive room) for a room id, its sign and the user, and keeps the host's listeners.
 */
public class LiveSDKWithUI {

    /** The host's listener of the room being entered (loading, loading done, errors). */
    private static RoomEnterListener enterListener;

    public static void enterRoom(Context context, long roomId, String sign, LiveRoomUserModel user,
                                 LPRoomParam roomParam, RoomEnterListener listener) {
        start(context, MentoringActivity.class, roomId, sign, user, roomParam, listener);
    }

    /** The interactive (broadcast) room: the meeting's speaker broadcasts, the others join in. */
    public static void enterInteractiveRoom(Context context, long roomId, String sign, LiveRoomUserModel user,
                                            LPRoomParam roomParam, RoomEnterListener listener) {
        start(context, InteractiveActivity.class, roomId, sign, user, roomParam, listener);
    }

    private static void start(Context context, Class<? extends Activity> activity, long roomId, String sign,
                              LiveRoomUserModel user, LPRoomParam roomParam, RoomEnterListener listener) {
        enterListener = listener;
        Intent intent = new Intent(context, activity);
        intent.putExtra("name", user.getName());
        intent.putExtra("roomId", roomId);
        intent.putExtra("sign", sign);
        intent.putExtra("user", user);
        intent.putExtra("room_param", roomParam != null ? roomParam : new LPRoomParam());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static RoomEnterListener getEnterListener() {
        return enterListener;
    }

    public static void setRoomExitListener(RoomExitListener listener) {
        LiveCallbacks.roomExitListener = listener;
    }

    /** Told about the room's loading: its start, its end, and errors. */
    public interface RoomEnterListener {
        void onLoading();

        void onLoadingComplete();

        void onLoadingError(int code, String msg);

        void onError(String msg);
    }

    /** Told when the user leaves the room; the room closes when the callback's exit() runs. */
    public interface RoomExitListener {
        void onRoomExit(Context context, LiveConstants.ExitCallback callback);
    }

    /** What the host passes about the room besides its id and sign. */
    public static class LPRoomParam implements Serializable {
        public LiveConstants.ClientType clientType;
        /** Starts the class on entering. */
        public boolean autoStart;
        public String roomTitle;
        public String roomCode = "";
        public String phoneNumber = "";
        public boolean roomFlag;
        public LiveConstants.RoomInfo roomInfo;
        public LiveConstants.RoomInfo room;
        public Serializable reportConfig;
        public Serializable groupSettings;
        /** The host's listener of the mic roll, if it has one. */
        public transient LiveConstants.MicrollListener microllListener;
    }

    /** The user entering the room. */
    public static class LiveRoomUserModel implements IUserModel {
        private final String name;
        private final String avatar;
        private final String number;
        private final LPConstants.LPUserType type;

        public LiveRoomUserModel(String name, String avatar, String number, LPConstants.LPUserType type) {
            this.name = name;
            this.avatar = avatar;
            this.number = number;
            this.type = type;
        }

        @Override
        public String getUserId() {
            return number;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public LPConstants.LPUserType getType() {
            return type;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public LPConstants.LPEndType getEndType() {
            return LPConstants.LPEndType.Android;
        }

        @Override
        public String getActualName() {
            return name;
        }
    }
}
