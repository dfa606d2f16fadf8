/*
 * Gson data model for a playback reply: a code and msg plus three VideoInfo sections read from the
 * in_class, pre_class and post_class keys. Each VideoInfo nests its own classes for the signal
 * file, watermark, definitions, partner settings, per-definition play info with CDN entries, and a
 * signal package. Every field is public and filled by reflection. A key absent from the JSON
 * leaves objects and arrays null and primitives at 0 or false.
 */
package com.valravia.android.zenberix_download.model;

import com.google.gson.annotations.SerializedName;

public class PlayBackInfo {

    /**
     * code and msg carry no annotation, so Gson matches them by their field names; code is a long
     * here.
     */
    public long code;
    public String msg;
    @SerializedName(value = "in_class")
    public VideoInfo inClass;
    @SerializedName(value = "pre_class")
    public VideoInfo preClass;
    @SerializedName(value = "post_class")
    public VideoInfo postClass;

    public static class VideoInfo {
        @SerializedName(value = "audio_url")
        public String audioUrl;
        @SerializedName(value = "init_pic")
        public String initPic;
        @SerializedName(value = "logo_url")
        public String logoUrl;
        @SerializedName(value = "start_video")
        public String startVideo;
        @SerializedName(value = "end_video")
        public String endVideo;
        @SerializedName(value = "home_url")
        public String homeUrl;
        @SerializedName(value = "video_id")
        public String videoId;
        @SerializedName(value = "user_video")
        public String userVideo;
        @SerializedName(value = "user_number")
        public String userNumber;
        @SerializedName(value = "group_id")
        public String groupId;
        @SerializedName(value = "room_id")
        public String roomId;
        /**
         * reportInterval, duration, videoAutoReplay, sessionId and encrypt are ints, so a JSON 0
         * or 1 flag is read as a number; disableHourseLamp, by contrast, is a boolean field.
         */
        @SerializedName(value = "report_interval")
        public int reportInterval;
        @SerializedName(value = "signal")
        public PBSignal signal;
        @SerializedName(value = "duration")
        public int duration;//视频时长
        @SerializedName(value = "vod_default_definition")
        public String vodDefaultDefinition; //点播默认播放类型
        @SerializedName(value = "playback_default_definition")
        public String playbackDefaultDefinition;
        @SerializedName(value = "definition")
        public PBDefinition[] definition;
        @SerializedName(value = "guid")
        public String guid;
        @SerializedName(value = "video_auto_replay")
        public int videoAutoReplay;
        @SerializedName(value = "video_watermark")
        public PBVideoWaterMark videoWatermark;
        @SerializedName(value = "template")
        public String template;
        @SerializedName(value = "codec")
        public String codec;
        @SerializedName(value = "video_info")
        public PBVideoInfo videoInfo;
        @SerializedName(value = "partner_config")
        public PBPartnerConfig partnerConfig;
        /**
         * Unlike its neighbours, this key is the camelCase "sessionId" and must match exactly.
         */
        @SerializedName(value = "sessionId")
        public int sessionId;
        @SerializedName(value = "encrypt")
        public int encrypt; //加密开关
        @SerializedName(value = "play_info")
        public PBPlayInfo playInfo;
        @SerializedName(value = "package_signal")
        public PBPlaybackPackage packageSignal;
        @SerializedName(value = "disable_hourse_lamp")
        public boolean disableHourseLamp;
        @SerializedName(value = "player_sign")
        public String playerSign;
        @SerializedName(value = "pre_load_logo")
        public String preLoadLogo;

        /**
         * This field has no annotation, so Gson fills it only from a key literally named
         * maxPBPlayInfoItem; otherwise it stays null.
         */
        public PBPlayInfoItem maxPBPlayInfoItem;

        @SerializedName(value = "player_skin")
        public String playerSkin;
        @SerializedName(value = "player_index")
        public String[] playerIndex;
        @SerializedName(value = "snapshot_prefix")
        public String snapshotPrefix;
    }

    /**
     * Wraps the single "all" key, which holds a name and url pair in PBAllSignal.
     */
    public static class PBSignal {
        @SerializedName(value = "all")
        public PBAllSignal allSignal;
    }

    public static class PBAllSignal {
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "url")
        public String url;
    }

    public static class PBVideoWaterMark {
        @SerializedName(value = "url")
        public String url;
        @SerializedName(value = "pos")
        public int pos;
    }

    public static class PBDefinition {
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "type")
        public String type;
    }

    public static class PBVideoInfo {
        @SerializedName(value = "partner_id")
        public String partnerId;
        @SerializedName(value = "serial_number")
        public int serialNumber;
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "video_id")
        public String videoId;
    }

    public static class PBPartnerConfig {
        @SerializedName(value = "button_quit_url_teacher")
        public String buttonQuitUrlTeacher;
        @SerializedName(value = "button_quit_url_student")
        public String buttonQuitUrlStudent;
        @SerializedName(value = "button_quit_url_assistant")
        public String buttonQuitUrlAssistant;
        @SerializedName(value = "custom_expression")
        public PBCustomExpression[] customExpression;
        @SerializedName(value = "home_url")
        public String homeUrl;
        @SerializedName(value = "logo_prefix")
        public String logoPrefix;
        @SerializedName(value = "logo_quit_url_assistant")
        public String logoQuitUrlAssistant;
        @SerializedName(value = "logo_quit_url_student")
        public String logoQuitUrlStudent;
        @SerializedName(value = "logo_quit_url_teacher")
        public String logoQuitUrlTeacher;
        @SerializedName(value = "partner_id")
        public String partnerId;
        @SerializedName(value = "report_threshold")
        public String reportThreshold;
        @SerializedName(value = "switch_downlink_threshold")
        public String switchDownlinkThreshold;
        @SerializedName(value = "block_threshold")
        public int blockThreshold;
    }

    public static class PBCustomExpression {
        @SerializedName(value = "key")
        public String key;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "name_en")
        public String nameEn;
        @SerializedName(value = "text")
        public String text;
        @SerializedName(value = "url")
        public String url;
    }

    /**
     * JSON keys and field names are paired as written, so "high" fills playInfoItem360p and "std"
     * fills playInfoItem180p. The annotation alone decides the key, so renaming a field leaves
     * parsing unchanged. Each entry absent from the reply leaves its field null.
     */
    public static class PBPlayInfo {
        @SerializedName(value = "720p")
        public PBPlayInfoItem playInfoItem720p;
        @SerializedName(value = "high")
        public PBPlayInfoItem playInfoItem360p;
        @SerializedName(value = "super")
        public PBPlayInfoItem playInfoItem540p;
        @SerializedName(value = "1080p")
        public PBPlayInfoItem playInfoItem1080p;
        @SerializedName(value = "std")
        public PBPlayInfoItem playInfoItem180p;
        @SerializedName(value = "low")
        public PBPlayInfoItem playInfoItem160p;
    }

    /**
     * size is a long here and in PBPlaybackVideos and PBPlaybackPackage, so values above
     * 2,147,483,647 parse; an int field would reject them.
     */
    public static class PBPlayInfoItem {
        @SerializedName(value = "definition")
        public String definition;
        @SerializedName(value = "size")
        public long size;
        /**
         * The JSON key is cdn_list, read into playbackVideos, with each element becoming one
         * PBPlaybackVideos entry.
         */
        @SerializedName(value = "cdn_list")
        public PBPlaybackVideos[] playbackVideos;
    }

    /**
     * One CDN entry; url and encUrl are separate keys, so either can be null while the other is
     * set.
     */
    public static class PBPlaybackVideos {
        @SerializedName(value = "cdn")
        public String cdn;
        @SerializedName(value = "duration")
        public int duration;
        @SerializedName(value = "url")
        public String url;
        @SerializedName(value = "enc_url")
        public String encUrl;
        @SerializedName(value = "definition")
        public String definition;
        @SerializedName(value = "size")
        public long size;
        @SerializedName(value = "type")
        public int type;
        @SerializedName(value = "width")
        public int width;
        @SerializedName(value = "height")
        public int height;
        @SerializedName(value = "weight")
        public int weight;
    }

    /**
     * Field names are shorter than the JSON keys: package_url, package_md5 and package_size feed
     * url, md5 and size.
     */
    public static class PBPlaybackPackage {
        @SerializedName(value = "package_url")
        public String url;
        @SerializedName(value = "package_md5")
        public String md5;
        @SerializedName(value = "package_size")
        public long size;
    }

}
