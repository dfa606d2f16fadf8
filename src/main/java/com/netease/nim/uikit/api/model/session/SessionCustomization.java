package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a kind of chat adds: its "+" panel actions and background, and which messages it lets
 * through.
 */
public class SessionCustomization implements Serializable {

    /** Chat background: a "file://" or "android.resource://" URI, or a colour. */
    public String backgroundUri;
    public int backgroundColor;

    /** Extra buttons of the "+" panel. */
    public ArrayList<BaseAction> actions;

    public boolean withSticker = true;

    /** Results of screens this chat's activity started. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The message may be sent now. */
    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }
}
