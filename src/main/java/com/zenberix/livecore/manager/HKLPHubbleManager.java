/*
 * Builds analytics payloads for a live room and sends them through HubbleStatisticsSDK.onEvent,
 * echoing each payload to the debug view model. fillBaseParams clears the inherited baseParams map
 * and refills it with partner, user, device, app and room values, taking the current room from the
 * room info's roomId. It has no class or template fields. onMicrollEvent builds a fresh map from
 * the room numbers, the lesson number set by setLessonNumber, and its arguments, with the microll
 * id sent under two keys.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.livecore.context.LPSDKContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HKLPHubbleManager extends LPHubbleManager {

    public HKLPHubbleManager(Context context, LPSDKContext lpSDKContext){
        super(context, lpSDKContext);
    }

    @Override
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    @Override
    protected void fillBaseParams() {
        if(baseParams!=null){
            // Rebuilt from scratch on each call, so values left by an earlier event are not
            // carried over.
            baseParams.clear();
            if (TextUtils.isEmpty(lpsdkContext.getPartnerId())) {
                baseParams.put("partner_id", "");
            } else {
                baseParams.put("partner_id", lpsdkContext.getPartnerId());
            }
            baseParams.put("user_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getCurrentUser().number)) ? "" : String.valueOf(lpsdkContext.getCurrentUser().number));
            baseParams.put("client_type", "4");
            // Each fill stamps the current epoch milliseconds.
            baseParams.put("time", String.valueOf(new Date().getTime()));
            baseParams.put("device_id", getDid() == null ? "" : getDid());
            baseParams.put("isPad", isPad(context) ? "1" : "0");
            baseParams.put("app_version", getAppVersionName());
            baseParams.put("sdk_version", lpsdkContext.getVersion());

            baseParams.put("type", "1");
            // Takes the current room from room info rather than a room-number getter, and sends it
            // as an empty string only when the string form is empty.
            baseParams.put("cur_room_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId)) ? "" : String.valueOf(lpsdkContext.getRoomInfo().roomId));
            baseParams.put("room_number", getBigRoomNumber());
            baseParams.put("sub_room_number", getSubRoomNumber());
            baseParams.put("user_role", "0");
            baseParams.put("fid", "");
            baseParams.put("user_id", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" : String.valueOf(lpsdkContext.getCurrentUser().userId));

            // Without a teacher user, watch_number is sent as an empty string.
            if(lpsdkContext.getTeacherUser() != null){
                baseParams.put("watch_number", lpsdkContext.getTeacherUser().getNumber());
            } else {
                baseParams.put("watch_number", "");
            }
        }
    }

    @Override
    public void onClickReport(int eventId) {
        // Numeric event ids are turned into strings and handled by the String overload.
        onClickReport(String.valueOf(eventId));
    }

    @Override
    public void onMicrollEvent(String microllId, String ollType, String eventId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_num", getBigRoomNumber());
        params.put("sub_room_number", getSubRoomNumber());
        // lessonNumber is only what setLessonNumber last stored; if it was never set, the field's
        // inherited value is sent.
        params.put("clazz_lesson_number", lessonNumber);
        params.put("user_number", getUserNumber());
        params.put("microll_id", microllId);
        params.put("biz_question_id", microllId);
        params.put("rolling_type", ollType);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),eventId, "", params);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(params.toString());
    }

    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> params){
        reportParams.clear();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            reportParams.put(next.getKey(), next.getValue());
        }
        return reportParams;
    }

}
