/*
 * Holds the Android context and the room's signal engine, and creates two objects on first
 * request: a default current user and a room server built on that engine. onDestroy releases the
 * server and drops the context, and a later getRoomServer call builds a new server.
 */
package com.zenberix.pbvm;

import android.content.Context;

import com.zenberix.pbvm.models.PBUserModel;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.pbvm.room.PBRoomServer;
import com.zenberix.sae.SAEngine;

public class PBSDKContextImpl implements PBSDKContext {



    private Context mContext;
    private IRoomServer pbChatServer;
    private PBUserModel currentUser;
    private SAEngine mSAEngine;

    public PBSDKContextImpl(Context context, SAEngine mSAEngine) {
        this.mContext = context;
        this.mSAEngine = mSAEngine;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public PBUserModel getCurrentUser() {
        // Built once: an Android-end assistant with status 1 whose id is Integer.MIN_VALUE as
        // text, "-2147483648".
        if (currentUser == null) {
            currentUser = new PBUserModel();
            currentUser.endType = LPConstants.LPEndType.Android;
            currentUser.type = LPConstants.LPUserType.Assistant;
            currentUser.userId = String.valueOf(Integer.MIN_VALUE);
            currentUser.status = 1;
        }
        return currentUser;
    }

    @Override
    public IRoomServer getRoomServer() {
        if (pbChatServer == null) {
            // Uses the engine passed to the constructor, which the room also drives from its
            // player.
            pbChatServer = new PBRoomServer(mSAEngine);
        }
        return pbChatServer;
    }

    @Override
    public void onDestroy() {
        // The server is released through a BaseServer cast and then nulled, so it is released only
        // once.
        if (pbChatServer != null) {
            ((BaseServer) pbChatServer).release();
            pbChatServer = null;
        }
        mContext = null;
    }
}
