package com.baijiahulian.live.ui;

import android.app.Activity;
import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPCommendModel;

import java.io.Serializable;
import java.util.List;

/**
 * Types the live room UI shares with its host: the client the room runs for, the room and
 * member info a room param may carry, the callbacks a host may register (LiveCallbacks), and the
 * exit callback a room-exit listener calls to let the room close.
 */
public class LiveConstants {

    /** The host app the room runs in. */
    public enum ClientType {
        Gaotu, Gsx
    }

    /** Room information a host may hand over with the room param. */
    public static class RoomInfo implements Serializable {
    }

    /** One member (group teacher) of a grouped room, by the key the group map uses. */
    public static class MemberInfo implements Serializable {
        public String name;
    }

    /** A user's stream as the room shows it. */
    public static class StreamInfo implements Serializable {
    }

    /** A group of emojis of the room's emoji picker. */
    public static class EmojiGroup implements Serializable {
        public String iconUrl;
        public List<Emoji> emojis;
    }

    public static class Emoji implements Serializable {
        public String name;
        public String url;
        public String key;
        public String text;
        public String nameEn;
    }

    /** Called when the room screen goes away. */
    public interface RoomLifecycleCallback {
        void onDestroy();
    }

    /** Told about the brush (draw) authority of the current user. */
    public interface BrushCallback {
    }

    /** Lets a host listener close the room when it is done with its own work. */
    public interface ExitCallback {
        void exit();
    }

    /** Mic queue events a host may follow. */
    public interface MicrollListener {
    }

    /** Registry the room hands its brush callback to. */
    public interface BrushCallbackRegistry {
        void register(BrushCallback callback);

        void unregister(BrushCallback callback);
    }

    /** Host handler of iframe (H5 courseware) commands. */
    public interface IframeHandler {
        void onActivityCreated(Activity activity);

        void onCommend(Activity activity, LPCommendModel commendModel);
    }

    /** Told when the same user logs in elsewhere; calls the exit callback to leave the room. */
    public interface LoginConflictListener {
        void onLoginConflict(Context context, LPConstants.LPEndType endType, ExitCallback callback);
    }
}
