/*
 * Holds the room data that Gson fills from class_data and lets it cross process or component
 * boundaries as a Parcelable. Parceling writes only roomId, title, startTime, endTime, roomType,
 * cover, the three codes and audioCodec, in a fixed order that the Parcel constructor reads back
 * identically. xmpp, speakCameraTurnOn, mediaType, linkCapability, autoStartCloudRecord and
 * roomEngineType are not written, so a copy rebuilt from a parcel has them at 0 or null.
 */
package com.zenberix.livecore.launch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.wrapper.LPPlayerType;

/**
 * <p>
 *     直播房间相关的信息
 */
public class LPRoomInfo extends LPDataModel implements Parcelable {

    /**
     * <p>
     *     xmpp
     */
    @SerializedName("xmpp")
    public String xmpp;
    /**
     * <p>
     *     房间id
     */
    @SerializedName("room_id")
    public long roomId;
    /**
     * <p>
     *     房间名称
     */
    @SerializedName("title")
    public String title;
    /**
     * <p>
     *     封面地址
     */
    @SerializedName("cover")
    public String cover;
    /**
     * <p>
     * 直播开始时间
     */
    @SerializedName("start_time")
    public String startTime;
    /**
     * <p>
     * 直播结束时间
     */
    @SerializedName("end_time")
    public String endTime;
    /**
     * <p>
     *     房间的类型
     */
    @SerializedName("type")
    public LPConstants.LPRoomType roomType;
    /**
     * <p>
     *     管理端链接
     */
    @SerializedName("admin_code")
    public String adminCode;
    /**
     * <p>
     *     老师端链接
     */
    @SerializedName("teacher_code")
    public String teacherCode;
    /**
     * <p>
     *     学生端链接
     */
    @SerializedName("user_code")
    public String userCode;
    /**
     * <p>
     * 老师说话时摄像头是否自动开启
     * 1:是  0:否
     */
    @SerializedName("speak_camera_turnon")
    public int speakCameraTurnOn;
    /**
     * <p>
     * 媒体类型
     */
    @SerializedName("media_type")
    public LPConstants.LPMediaType mediaType;
    /**
     * <p>
     * 连麦流配置
     */
    @SerializedName("link_capability")
    public int linkCapability;
    /**
     * <p>
     * 音频编码格式
     */
    @SerializedName("live_audio_codec")
    public int audioCodec;
    /**
     * <p>
     * 上课结束后是否自动启动云录制功能 0: 否, 1: 是
     */
    @SerializedName("auto_playback_record")
    public int autoStartCloudRecord;

    /**
     * <p>
     *      引擎类型
     */
    @SerializedName("room_engine_type")
    public LPPlayerType roomEngineType;

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the Parcel constructor field by field, or
        // every later value is read as the wrong type.
        dest.writeLong(this.roomId);
        dest.writeString(this.title);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // An enum is sent as its ordinal, with -1 for null; the second constant, for example, is
        // written as 1.
        dest.writeInt(this.roomType == null ? -1 : this.roomType.ordinal());
        dest.writeString(this.cover);
        dest.writeString(this.adminCode);
        dest.writeString(this.teacherCode);
        dest.writeString(this.userCode);
        dest.writeInt(this.audioCodec);
    }

    /**
     * Public no-arg constructor used to create an empty instance before fields are set.
     */
    public LPRoomInfo() {
    }

    protected LPRoomInfo(Parcel in) {
        this.roomId = in.readLong();
        this.title = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        int tmpRoomType = in.readInt();
        // Reverses the encoding: -1 becomes null, and any other value indexes values(), so writer
        // and reader must share the same enum constant order.
        this.roomType = tmpRoomType == -1 ? null : LPConstants.LPRoomType.values()[tmpRoomType];
        this.cover = in.readString();
        this.adminCode = in.readString();
        this.teacherCode = in.readString();
        this.userCode = in.readString();
        this.audioCodec = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<LPRoomInfo> CREATOR = new Parcelable.Creator<LPRoomInfo>() {
        @Override
        public LPRoomInfo createFromParcel(Parcel source) {
            return new LPRoomInfo(source);
        }

        @Override
        public LPRoomInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new LPRoomInfo[size];
        }
    };
}
