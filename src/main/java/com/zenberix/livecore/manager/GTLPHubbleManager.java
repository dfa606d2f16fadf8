/*
 * Builds analytics event payloads for a live classroom and sends each one through
 * HubbleStatisticsSDK.onEvent as a click event, then passes the same payload as text to the debug
 * view model via notifyHubbleDataAdded. Most report methods first call fillBaseParams, which
 * rebuilds the inherited shared baseParams map with partner, user, device, app, room and class
 * values. They then add event-specific keys and either copy the map through getHashMap or into a
 * new HashMap before sending. Class, sub-class and room-type values come from setClazzId, and
 * lessonNumber and questionId from their setters, so these should be set before the reports that
 * read them. onStartTalkClickReport and onMicrollEvent build their own maps and do not use
 * baseParams.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GTLPHubbleManager extends LPHubbleManager {

    /**
     * Set together by setClazzId; fillBaseParams writes null values as empty strings, while
     * onMicrollEvent puts them into its map unchanged.
     */
    private String clazzId;
    private String subClazzId;
    private String liveRoomType;

    public GTLPHubbleManager(Context context, LPSDKContext lpSDKContext) {
        super(context, lpSDKContext);
    }

    @Override
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }
    @Override
    public void setStartTalkQuestionId(String questionId) {
        this.questionId = questionId;
    }
    @Override
    protected void fillBaseParams() {
        // When baseParams is null nothing is filled, and the caller still goes on to use the map.
        if (baseParams != null) {
            // Clearing first stops keys from a previous report, such as play_type, camera_switch
            // or time_length, from leaking into the next event.
            baseParams.clear();
            if (TextUtils.isEmpty(lpsdkContext.getPartnerId())) {
                baseParams.put("partner_id", "");
            } else {
                baseParams.put("partner_id", lpsdkContext.getPartnerId());
            }
            baseParams.put("user_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getCurrentUser().number)) ? "" : String.valueOf(lpsdkContext.getCurrentUser().number));
            baseParams.put("client_type", "4");
            // Epoch milliseconds taken at fill time, so each report carries the time it was built
            // rather than the time the manager was created.
            baseParams.put("time", String.valueOf(new Date().getTime()));
            baseParams.put("device_id", getDid() == null ? "" : getDid());
            baseParams.put("isPad", isPad(context) ? "1" : "0");
            baseParams.put("app_version", getAppVersionName());
            baseParams.put("sdk_version", lpsdkContext.getVersion());

            baseParams.put("live_room_type", liveRoomType == null ? "" : liveRoomType);
            baseParams.put("clazz_number", clazzId == null ? "" : clazzId);
            baseParams.put("sub_clazz_number", subClazzId == null ? "" : subClazzId);
            baseParams.put("clazz_lesson_number", lessonNumber == null ? "" : lessonNumber);

            baseParams.put("type", "1");
            // For the MENTORING template the sub room number is reported as both the current and
            // main room, sub_room_number is left empty, and class_type is "1". Any other template
            // reports the current, big and sub rooms separately with class_type "2".
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
                baseParams.put("cur_room_number", getSubRoomNumber());
                baseParams.put("room_number", getSubRoomNumber());
                baseParams.put("sub_room_number", "");
                baseParams.put("class_type", "1");
            } else {
                baseParams.put("cur_room_number", getCurRoomNumber());
                baseParams.put("room_number", getBigRoomNumber());
                baseParams.put("sub_room_number", getSubRoomNumber());
                baseParams.put("class_type", "2");
            }
            baseParams.put("user_role", "0");
            baseParams.put("fid", "");
            baseParams.put("user_id", TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId) ? "" : String.valueOf(lpsdkContext.getCurrentUser().userId));

            // Without a teacher user, watch_number is sent as an empty string rather than left
            // out.
            if (lpsdkContext.getTeacherUser() != null) {
                baseParams.put("watch_number", lpsdkContext.getTeacherUser().getNumber());
            } else {
                baseParams.put("watch_number", "");
            }
        }
    }

    @Override
    public void onClickReport(int eventId) {
        // Routes numeric ids through the String overload so both forms share one reporting path.
        onClickReport(String.valueOf(eventId));
    }

    @Override
    public void onPermissionDialogClickReport(String eventId) {
        fillBaseParams();
        baseParams.put("play_type", "1");
        // getHashMap copies the concurrent map into the shared reportParams map, and that map is
        // the one handed to the SDK.
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", getHashMap(baseParams));
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onCameraEventReport(String eventId, int cameraType) {
        fillBaseParams();
        if (lpsdkContext == null) {
            return;
        }
        // Overrides the base values: room_number becomes the sub room number and user_number comes
        // from getUserNumber instead of the current user.
        baseParams.put("room_number", getSubRoomNumber());
        baseParams.put("play_type", "1");
        baseParams.put("user_number", getUserNumber());
        baseParams.put("camera_switch", String.valueOf(cameraType));
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", getHashMap(baseParams));
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onCameraOpenTimeReport(String eventId, String timeLength) {
        fillBaseParams();
        // A separate copy is used here, so time_length and event_id never enter baseParams or
        // reportParams.
        HashMap<String, String> cameraParams = new HashMap<>(baseParams);
        cameraParams.put("play_type", "1");
        cameraParams.put("event_id", eventId);
        cameraParams.put("time_length", timeLength);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", cameraParams);
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(cameraParams.toString());
    }

    @Override
    public void onDrawBoardClickReport(String eventId, String drawBoardType, int actionType) {
        fillBaseParams();
        baseParams.put("play_type", "1");
        baseParams.put("event_id", eventId);
        // actionType selects the key that holds drawBoardType: 1 gives thickness, 2 gives
        // color_block and 3 gives camera_switch. For example, (2, "red") adds color_block=red, and
        // any other actionType adds no extra key.
        if(actionType == 1)
            baseParams.put("thickness", drawBoardType);
        else if(actionType == 2)
            baseParams.put("color_block", drawBoardType);
        else if(actionType == 3)
            baseParams.put("camera_switch", drawBoardType);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", getHashMap(baseParams));
        if (lpsdkContext == null) {
            return;
        }
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    @Override
    public void onStartTalkClickReport(String eventId) {
        // Any exception while gathering room or user data is printed and swallowed, so a failed
        // report does not reach the caller.
        try {
            if (lpsdkContext == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("room_number", getBigRoomNumber());
            params.put("sub_room_number", getSubRoomNumber());
            // Unlike the base params, the current room here is the room info's roomId.
            params.put("cur_room_number", TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId)) ? "" : String.valueOf(lpsdkContext.getRoomInfo().roomId));
            params.put("user_number", lpsdkContext.getCurrentUser().number);
            params.put("play_type", "1");
            params.put("clazz_lesson_number", lessonNumber);
            params.put("biz_question_id", questionId);
            params.put("event_id", eventId);
            HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", params);
            lpsdkContext.getDebugVM().notifyHubbleDataAdded(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry into the shared reportParams after clearing it, so each call returns the
     * same instance holding only the latest copy.
     */
    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> params) {
        reportParams.clear();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            reportParams.put(next.getKey(), next.getValue());
        }
        return reportParams;
    }

    @Override
    public void onMicrollEvent(String microllId, String ollType, String eventId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_number", getBigRoomNumber());
        params.put("sub_room_number", getSubRoomNumber());
        params.put("clazz_lesson_number", lessonNumber);
        params.put("user_number", getUserNumber());
        params.put("microll_id", microllId);
        params.put("biz_question_id", microllId);
        params.put("rolling_type", ollType);
        // Gives "1" or "2" from getCurClassType, depending on whether the current room is the big
        // room.
        params.put("cur_class_type", getCurClassType());
        // Session comes from the room listener, so that listener must already exist when this is
        // called.
        params.put("session_id", lpsdkContext.getRoomListener().getSession());
        params.put("clazz_number", clazzId);
        params.put("sub_clazz_number", subClazzId);
        params.put("live_room_type", liveRoomType);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", params);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(params.toString());
    }

    /**
     * Compares room numbers as strings. For example, current "100" and big "100" gives "1", while
     * current "101" and big "100" gives "2".
     */
    private String getCurClassType() {
        if (getCurRoomNumber().equals(getBigRoomNumber())) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * 存储班ID、子班ID和直播间类型
     *
     * @param clazzId
     * @param subClazzId
     * @param liveRoomType
     */
    public void setClazzId(String clazzId, String subClazzId, String liveRoomType) {
        // The new values are used from the next report on, because fillBaseParams rebuilds the
        // base map on every call.
        this.clazzId = clazzId;
        this.subClazzId = subClazzId;
        this.liveRoomType = liveRoomType;
    }

}
