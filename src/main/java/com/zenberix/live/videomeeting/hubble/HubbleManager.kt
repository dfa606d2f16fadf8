/*
 * Reports video-meeting analytics through the Hubble statistics SDK, which is configured once in
 * the constructor with app version, environment and device id. Each report follows the same path:
 * userInOutReport refills the shared baseParams map and adds the session fields, then onEvent
 * copies that map into a plain HashMap and sends it with a fixed "video_info" topic. The three
 * parameter maps are fields reused across calls, so every report overwrites the previous one's
 * contents. Any exception during a report is printed and swallowed, and that event is not sent.
 */
package com.zenberix.live.videomeeting.hubble

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.AppInfo
import com.valravia.hubble.sdk.model.DevicePlatform
import com.valravia.hubble.sdk.model.EventType
import com.valravia.hubble.sdk.model.ReportMode
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK
import com.zenberix.live.videomeeting.session.Session
import java.util.concurrent.ConcurrentHashMap

class HubbleManager(val context: Context, val session: Session) {

    private val APP_TAG = "VideoMeeting"

    /**
     * Filled lazily by getVersion, while version is set once in init; both read the same meta-data
     * key.
     */
    private var sdkVersion: String? = null

    private var version: String? = null
    /**
     * Shared by every report and cleared at the start of fillBaseParams, so fields from an earlier
     * event never carry over.
     */
    private var baseParams: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>()
    private var extraParams: HashMap<String, String> = HashMap<String, String>()
    /**
     * The same instance is returned by every getHashMap call, and its contents are replaced each
     * time.
     */
    private var reportParams: HashMap<String,String> = HashMap<String,String>()

    init {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // If the application has no meta-data, metaData is null and getString throws the
            // NullPointerException caught below, leaving version null.
            val bundle = info.metaData
            version = bundle.getString("VideoMeetingVersion")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // config sdk
        val appInfo = AppInfo()
        appInfo.channel = "channel"
        appInfo.userRole = "teacher"
        appInfo.version = version
        appInfo.devicePlatform = DevicePlatform.AndroidPhone
        appInfo.type = APP_TAG
        // Env.Product maps to 0; every other environment maps to 1.
        appInfo.environment = if(WzzbVideoMeetingSDK.env === WzzbVideoMeetingSDK.Env.Product) 0 else 1
        appInfo.deviceId = getDid()
        HubbleStatisticsSDK.initSDK(context.applicationContext, APP_TAG, appInfo, ReportMode.realTime)
    }

    private fun fillBaseParams() {

        baseParams.clear()
        baseParams["partner_id"] = "53930648"
        baseParams["client_type"] = "3"
        // An empty string is stored when no version can be read, so the map never holds null.
        baseParams["app_version"] = getVersion() ?: ""
        val strModel = Build.MODEL
        baseParams["device_model"] = strModel
        // Milliseconds since the epoch, taken when the params are filled rather than when the
        // event is sent.
        baseParams["time"] = System.currentTimeMillis().toString()
    }

    //获取设备唯一设备id
    private fun getDid(): String? {
        // Devices at API 17 and above use getDid; older ones fall back to getDeviceId.
        return if (Build.VERSION.SDK_INT >= 17) HubbleStatisticsSDK.getDid() else HubbleStatisticsSDK.getDeviceId()
    }

    private fun getHashMap(params: ConcurrentHashMap<String, String>): HashMap<String,String>{
        reportParams.clear()
        for(it in params.entries){
            val key: String = it.key
            val value: String = it.value
            reportParams[key] = value
        }
        return reportParams
    }

    private fun getVersion(): String? {
        // isEmpty treats null and "" alike, so the lookup repeats on every call until a non-empty
        // version is found.
        if (TextUtils.isEmpty(sdkVersion)) {
            try {
                val info = context.packageManager
                    .getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                val bundle = info.metaData
                // The safe call returns null when metaData is missing instead of throwing; only
                // NameNotFoundException is caught here.
                sdkVersion = bundle?.getString("VideoMeetingVersion")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return sdkVersion
    }
    private fun onEvent(params: ConcurrentHashMap<String, String>) {
        // The field is cleared and refilled on every call, so it only ever holds the topic key.
        if(extraParams.size > 0){
            extraParams.clear()
        }
        extraParams["topic"] = "video_info"
        // Sent as a PLAY event named "video_info", with an empty string as the third argument.
        HubbleStatisticsSDK.onEvent(
            context, EventType.PLAY.type, "video_info",
            "", getHashMap(params), extraParams
        )
    }

    /**
     * Does nothing; the manager holds no resources of its own to free.
     */
    fun release() {
    }

    /**
     * 视频会议中行为状态上报
     */
    fun userInOutReport(cid: String, role: String, behavior: String, callDuration: Long) {

        try {
            // Must run first, because it clears baseParams before the event fields are added.
            fillBaseParams()

            baseParams["info_type"] = "101"
            baseParams["user_number"] = session.mySelfModel.number
            baseParams["user_name"] = session.mySelfModel.name ?: ""
            baseParams["session_id"] = session.sessionId
            baseParams["cid"] = cid
            baseParams["role"] = role
            // Only a session whose type equals VideoSession.type is reported as "video"; any other
            // type is reported as "audio".
            baseParams["call_type"] = if (session.sessionType == Session.SessionType.VideoSession.type) "video" else "audio"
            baseParams["behavior"] = behavior
            baseParams["call_duration"] = callDuration.toString()

            onEvent(baseParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
