package com.zenberix.livecore;

import android.content.Context;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.context.LiveRoomImpl;
import com.zenberix.livecore.launch.LPLaunchListener;

/**
 * Entry of the live room core: init picks the deploy type (which host set the web API uses), and
 * enterRoom starts a room's launch queue.
 */
public class LiveSDK {

    private static LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;
    private static LPConstants.LPDeploySource deploySource = LPConstants.LPDeploySource.WENZAIZHIBO;

    /** The template of the room being entered; the room UI sets it before entering. */
    public static LPConstants.ClassTemplateType templateType = LPConstants.ClassTemplateType.STANDARD;

    /** The state the current user enters with. */
    public static LPConstants.LPUserState lpUserState = LPConstants.LPUserState.Online;

    public static void init(LPConstants.LPDeployType type) {
        deployType = type;
    }

    public static LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    public static LPConstants.LPDeploySource getDeploySource() {
        return deploySource;
    }

    public static LPConstants.ClassTemplateType getTemplateType() {
        return templateType;
    }

    public static LiveRoom enterRoom(Context context, long roomId, String userNumber, String userName,
                                     String userAvatar, LPConstants.LPUserType userType, String group,
                                     String sign, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context);
        liveRoom.enterRoom(roomId, userNumber, userName, userAvatar, userType, group, sign, "", listener);
        return liveRoom;
    }
}
