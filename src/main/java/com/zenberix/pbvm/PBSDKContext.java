package com.zenberix.pbvm;

import android.content.Context;

import com.zenberix.pbvm.models.PBUserModel;
import com.zenberix.pbvm.room.IRoomServer;

/**
 * What the playback room's view models share: the context, the viewer and the room server.
 */
public interface PBSDKContext {
    Context getContext();

    PBUserModel getCurrentUser();

    IRoomServer getRoomServer();

    void onDestroy();
}
