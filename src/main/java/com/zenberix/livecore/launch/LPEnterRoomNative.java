/*
 * Maps the enter-room response into plain public fields that Gson fills by their @SerializedName
 * keys, with one static nested class per JSON sub-object. The top level carries the room
 * (LPRoomInfo), the user, the token, the partner id, the master's login data, the app config list
 * and the feature config. It also holds an optional parent-room block that repeats the master,
 * user_data, class_data and active_user_list keys for the parent room. partnerConfig is kept as a
 * raw JsonObject; no field here is typed LPPartnerConfig, so turning it into one takes a separate
 * conversion. None of these classes has logic beyond one getter.
 */
package com.zenberix.livecore.launch;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.roomresponse.LPLiveDefinition;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *      加入房间本地数据实体类
 */
public class LPEnterRoomNative {

    /**
     * <p>
     *      ‘我要上课’返回的房间信息
     */
    @SerializedName("class_data")
    public LPRoomInfo roomInfo;

    /**
     * <p>
     *      用户进入房间，无需请求用户列表
     */
    @SerializedName("active_user_list")
    public LPResRoomActiveUserListModel quickActiveUser;

    /**
     * <p>
     *      用户信息
     */
    @SerializedName("user_data")
    public LPEnterRoomUser userData;

    /**
     * <p>
     *      请求后端接口返回的Token
     */
    @SerializedName("token")
    public String token;

    /**
     * <p>
     *      合作方Id
     */
    @SerializedName("partner_id")
    public String partnerId;

    /**
     * <p>
     *      合作方配置
     */
    @SerializedName("partner_config")
    public JsonObject partnerConfig;

    /**
     * <p>
     *      学生进入房间返回的信息，包含老师的相关信息
     */
    @SerializedName("master")
    public LPLoginModel masterLoginInfo;

    /**
     * <p>
     *      进入房间类型
     */
    @SerializedName("enter_room_type")
    public String enterRoomType;

    /**
     * <p>
     *      APP配置
     */
    @SerializedName("app_configs")
    public ArrayList<LPAPPConfigs> appConfigs;

    /**
     * <p>
     *      父房间信息
     */
    @SerializedName("parent_room_enter_info")
    public LPParentRoomInfo parentRoomInfo;

    /**
     * <p>
     *      特征配置
     */
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;

    /**
     * <p>
     *      标识是否是父房间
     */
    public boolean isParentRoom = true;

    /**
     * Mirrors the top-level keys for the parent room, except that user_data is read into
     * LPEnterRoomParentUser, which adds the token, group id and room id belonging to that room.
     */
    public static class LPParentRoomInfo {
        /**
         * <p>
         *      是父房间主播信息
         */
        @SerializedName("master")
        public LPLoginModel masterLoginInfo;
        /**
         * <p>
         *      父房间用户信息
         */
        @SerializedName("user_data")
        public LPEnterRoomParentUser enterRoomParentUser;
        /**
         * <p>
         *      父房间信息
         */
        @SerializedName("class_data")
        public LPRoomInfo parentRoomInfo;
        /**
         * <p>
         *      加入房间快速返回主播Id，省去请求在线用户列表
         */
        @SerializedName("active_user_list")
        public LPResRoomActiveUserListModel quickActiveUser;

    }

    public static class LPEnterRoomUser {
        /**
         * <p>
         *      用户姓名
         */
        @SerializedName("user_name")
        public String name;
        /**
         * <p>
         *      用户类型，此处值为与父房间相关的用户房间类型，例如父房间为Teacher，子房间也是Teacher
         */
        @SerializedName("user_role")
        public LPConstants.LPUserType type;
        /**
         * <p>
         *      用户Id
         */
        @SerializedName("user_number")
        public String number;
        /**
         * <p>
         *      用户头像地址
         */
        @SerializedName("user_avatar")
        public String avatar;
    }

    /**
     * Reads the inherited name, role, number and avatar from the same JSON object as its own three
     * keys; groupId stays 0 when group_id is absent.
     */
    public static class LPEnterRoomParentUser extends LPEnterRoomUser {
        /**
         * <p>
         *      获取此次进入的Token，用于Login房间使用
         */
        @SerializedName("token")
        public String token;
        /**
         * <p>
         *      小组Id
         */
        @SerializedName("group_id")
        public int groupId;
        /**
         * <p>
         *      房间Id
         */
        @SerializedName("room_id")
        public String roomId;
    }

    /**
     * Partner-wide switches and thresholds; any key missing from the JSON leaves its int at 0 and
     * its object at null, so 0 doubles as the off or default setting.
     */
    public static class LPPartnerConfig {

        /**
         * <p>
         *      关闭直播课页面上的ppt动画效果(0：开启，1：关闭)
         */
        @SerializedName("disable_app_live_ppt_animation")
        public int PPTAnimationDisable;

        /**
         * <p>
         *      首帧丢帧的阈值
         */
        @SerializedName("block_threshold")
        public int blockThreshold;
        /**
         * <p>
         *      学生优选的链接类型
         */
        @SerializedName("live_student_preferred_link_type")
        public LPConstants.LPLinkType liveStudentPreferredLinkType;
        /**
         * <p>
         *      老师优选的链接类型
         */
        @SerializedName("live_teacher_preferred_link_type")
        public LPConstants.LPLinkType liveTeacherPreferredLinkType;
        /**
         * <p>
         *      0：不关注会控链接状态，无论老师学生各自使用自己的优选链接
         *  1：关注会控。如果老师和学生拿到的是同一种链接，他们中的某一个掉线而另一个没掉，
         *  则所有在线用户都强制切换到链接tcp。
         */
        @SerializedName("live_link_type_consistency")
        public int liveLinkTypeConsistency;
        /**
         * <p>
         *      下行链路切换阈值
         */
        @SerializedName("switch_downlink_threshold")
        public int switchDownLinkThreshold;
        /**
         * <p>
         *      UDP 穿透代理配置
         */
        @SerializedName("live_udp_foreign_proxy")
        public int liveUDPForeignProxy;
        /**
         * <p>
         *      TCP 穿透代理配置
         */
        @SerializedName("live_tcp_foreign_proxy")
        public int liveTCPForeignProxy;

        /**
         * The nested av object becomes an LPAVConfig holding the buffer tuning values.
         */
        @SerializedName("av")
        public LPAVConfig avConfig;

        /**
         * Filled from xstream_server_addr as a plain string.
         */
        @SerializedName("xstream_server_addr")
        public String XStreamServerAddress;

        public LPServerMS ms;

        /**
         * Private, so callers read it only through getRaiseHandTimeout; Gson still sets it by
         * reflection and leaves 0 when live_raise_hand_timeout is absent.
         */
        @SerializedName("live_raise_hand_timeout")
        private int raiseHandTimeout;

        /**
         * <p>
         *      获取举手超时时间
         * @return 超时时间
         */
        public int getRaiseHandTimeout(){
            return this.raiseHandTimeout;
        }

        /**
         * Filled from customer_support_message.
         */
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage;

        /**
         * A JSON array of strings under shortcut_reply becomes this array.
         */
        @SerializedName("shortcut_reply")
        public String[] shortcutRreply;
        /**
         * The live_definition object is parsed into LPLiveDefinition.
         */
        @SerializedName("live_definition")
        public LPLiveDefinition lpLiveDefinition;

        /**
         * Each element of the custom_expression array becomes one LPExpressionModel in list order.
         */
        @SerializedName("custom_expression")
        public List<LPExpressionModel> expressions;

    }

    /**
     * Only wssIp is renamed from wss_ip; the other fields match keys spelled exactly like the
     * field names.
     */
    public static class LPServerMS {
        public String ip;
        public String url;
        public int port;
        @SerializedName("wss_ip")
        public String wssIp;
        /**
         * Each element of the proxy array becomes one LPIpAddress.
         */
        public List<LPIpAddress> proxy;
    }

    /**
     * The buffer values are floats, so fractional JSON numbers are kept; indexChange is an int
     * read from live_stream_index_unchanged.
     */
    public static class LPAVConfig {
        /**
         * <p>
         *      说话阈值
         */
        @SerializedName("buffer_speaking")
        public float bufferSpeaking;
        /**
         * <p>
         *      TCP初始buffer大小
         */
        @SerializedName("buffer_tcp_default")
        public float bufferTcpDefault;
        /**
         * <p>
         *      TCP最大buffer
         */
        @SerializedName("buffer_tcp_max")
        public float bufferTcpMax;
        /**
         * <p>
         *      TCP buffer一次调整大小
         */
        @SerializedName("buffer_tcp_step")
        public float bufferTcpStep;
        /**
         * <p>
         * UDP初始buffer大小
         */
        @SerializedName("buffer_udp_default")
        public float bufferUdpDefault;
        /**
         * <p>
         *      UDP 最大buffer
         */
        @SerializedName("buffer_udp_max")
        public float bufferUdpMax;
        /**
         * <p>
         *      UDP buffer一次调整大小
         */
        @SerializedName("buffer_udp_step")
        public float bufferUdpStep;
        /**
         * <p>
         *      流索引不变配置
         */
        @SerializedName("live_stream_index_unchanged")
        public int indexChange;

    }

    /**
     * One key and boolean value per element of app_configs; reading a setting means scanning
     * appConfigs for its key.
     */
    public static class LPAPPConfigs {

        public boolean value;
        public String key;

    }

    /**
     * Holds an image url and an int position code read straight from url and pos.
     */
    public static class LPWaterMark {
        public String url;
        public int pos;

    }

    /**
     * Wraps a single string read from the value key.
     */
    public static class LPHorseLamp {
        @SerializedName("value")
        public String value;
    }
}
