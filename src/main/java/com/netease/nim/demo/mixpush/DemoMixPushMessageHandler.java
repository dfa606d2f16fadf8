package com.netease.nim.demo.mixpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtavan.ei.main.WelcomeActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * A tap on a vendor push notification: the start screen opens the chat named in the push payload
 * ("sessionID", "sessionType"), as it does for the IM's own notifications.
 */
public class DemoMixPushMessageHandler {

    public static final String PAYLOAD_SESSION_ID = "sessionID";
    public static final String PAYLOAD_SESSION_TYPE = "sessionType";

    /** @return false when the payload names no chat (the tap is then left to the caller) */
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        String sessionId = payload.get(PAYLOAD_SESSION_ID);
        String type = payload.get(PAYLOAD_SESSION_TYPE);
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(type)) {
            return false;
        }
        int typeValue;
        try {
            typeValue = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return false;
        }
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(typeValue), 0));
        Intent intent = new Intent();
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        intent.setClass(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }
}
