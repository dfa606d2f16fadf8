/*
 * Mirrors a JSON playback response for Gson: a numeric code and msg, plus up to three VideoInfo
 * blocks under pre_class, in_class and post_class. Each block nests the signal, package,
 * play-info, partner, watermark and definition objects that are declared here as static classes.
 * The classes hold only public fields and no logic. Each @SerializedName string fixes the JSON
 * key, so Java field names can be renamed but the annotation strings cannot. A key missing from
 * the response leaves an object field null and a numeric field 0.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class GTOldVideoInfo {

    /**
     * As a long, this field accepts codes beyond the int range; code and msg use their field names
     * as JSON keys.
     */
    public long code;

    public String msg;

    /**
     * Gson sets a block to null when its key is absent; all three blocks share the VideoInfo
     * shape, so they must be null-checked separately.
     */
    @SerializedName("pre_class")
    public VideoInfo preClass;

    @SerializedName("in_class")
    public VideoInfo inClass;

    @SerializedName("post_class")
    public VideoInfo postClass;

    public static class VideoInfo {

        @SerializedName("guid")
        public String guid;

        @SerializedName("start_video")
        public String startVideo;

        @SerializedName("end_video")
        public String endVideo;

        @SerializedName("user_video")
        public String userVideo;

        @SerializedName("video_id")
        public String videoId;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("player_skin")
        public String playerSkin;

        @SerializedName("player_sign")
        public String playerSign;

        @SerializedName("duration")
        public int duration;

        @SerializedName("group_id")
        public String groupId;

        @SerializedName("init_pic")
        public String initPic;

        @SerializedName("logo_url")
        public String logoUrl;

        @SerializedName("pre_load_logo")
        public String preLoadLogo;

        @SerializedName("audio_url")
        public String audioUrl;

        @SerializedName("codec")
        public String codec;

        @SerializedName("playback_default_definition")
        public String playbackDefaultDefinition;

        /**
         * Lists the offered type/name pairs as an array, kept apart from the per-resolution
         * sources in playInfo.
         */
        @SerializedName("definition")
        public PBDefinition[] definition;

        @SerializedName("signal")
        public PBSignal signal;

        @SerializedName("package_signal")
        public PBPlaybackPackage packageSignal;

        @SerializedName("template")
        public String template;

        /**
         * Unlike the snake_case keys around it, this one is read as the camelCase key sessionId.
         */
        @SerializedName("sessionId")
        public int sessionId;

        @SerializedName("vod_default_definition")
        public String vodDefaultDefinition;

        @SerializedName("report_interval")
        public int reportInterval;

        @SerializedName("user_number")
        public String userNumber;

        @SerializedName("home_url")
        public String homeUrl;

        @SerializedName("player_index")
        public String[] playerIndex;

        @SerializedName("snapshot_prefix")
        public String snapshotPrefix;

        @SerializedName("play_info")
        public PBPlayInfo playInfo;

        @SerializedName("partner_config")
        public PBPartnerConfig partnerConfig;

        /**
         * encrypt and video_auto_replay are stored as ints, so an absent key reads as 0 and cannot
         * be told apart from an explicit 0.
         */
        @SerializedName("encrypt")
        public int encrypt;

        /**
         * Held as a boolean, so the JSON must carry true/false or a string that Gson parses as
         * one; a missing key reads as false.
         */
        @SerializedName("disable_hourse_lamp")
        public boolean disableHourseLamp;

        @SerializedName("video_auto_replay")
        public int videoAutoReplay;

        @SerializedName("video_info")
        public PBVideoInfo videoInfo;

        @SerializedName("video_watermark")
        public PBVideoWaterMark videoWatermark;

    }

    /**
     * pb 自定义表情
     */
    public static class PBCustomExpression {

        @SerializedName("name")
        public String name;

        @SerializedName("name_en")
        public String nameEn;

        @SerializedName("url")
        public String url;

        @SerializedName("text")
        public String text;

        @SerializedName("key")
        public String key;

    }

    /**
     * block_threshold is read as an int, while report_threshold and switch_downlink_threshold are
     * kept as strings, so any numeric use of those two needs its own parsing.
     */
    public static class PBPartnerConfig {

        @SerializedName("button_quit_url_student")
        public String buttonQuitUrlStudent;

        @SerializedName("button_quit_url_assistant")
        public String buttonQuitUrlAssistant;

        @SerializedName("button_quit_url_teacher")
        public String buttonQuitUrlTeacher;

        @SerializedName("logo_quit_url_student")
        public String logoQuitUrlStudent;

        @SerializedName("logo_quit_url_assistant")
        public String logoQuitUrlAssistant;

        @SerializedName("logo_quit_url_teacher")
        public String logoQuitUrlTeacher;

        @SerializedName("home_url")
        public String homeUrl;

        @SerializedName("block_threshold")
        public int blockThreshold;

        @SerializedName("report_threshold")
        public String reportThreshold;

        @SerializedName("switch_downlink_threshold")
        public String switchDownlinkThreshold;

        /**
         * The custom_expression key maps to an array of PBCustomExpression; an absent key leaves
         * it null rather than empty.
         */
        @SerializedName("custom_expression")
        public PBCustomExpression[] customExpression;

        @SerializedName("logo_prefix")
        public String logoPrefix;

        @SerializedName("partner_id")
        public String partnerId;
    }

    public static class PBAllSignal {
        @SerializedName("url")
        public String url;

        @SerializedName("name")
        public String name;
    }

    public static class PBSignal {
        @SerializedName("all")
        public PBAllSignal allSignal;
    }

    /**
     * pos is read as a plain int, and the model places no range check on it.
     */
    public static class PBVideoWaterMark {
        @SerializedName("pos")
        public int pos;
        @SerializedName("url")
        public String url;
    }

    public static class PBVideoInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("video_id")
        public String videoId;
        @SerializedName("serial_number")
        public int serialNumber;
        @SerializedName("partner_id")
        public String partnerId;
    }

    /**
     * One resolution entry holds its size, its definition label and the per-CDN sources that Gson
     * reads from the cdn_list key into playbackVideos.
     */
    public static class PBPlayInfoItem {
        @SerializedName("size")
        public long size;
        @SerializedName("definition")
        public String definition;
        @SerializedName("cdn_list")
        public PBPlaybackVideos[] playbackVideos;
    }

    /**
     * The JSON keys carry a package_ prefix that the Java field names drop.
     */
    public static class PBPlaybackPackage {
        @SerializedName("package_size")
        public long size;

        @SerializedName("package_url")
        public String url;

        @SerializedName("package_md5")
        public String md5;
    }

    public static class PBDefinition {
        @SerializedName("type")
        public String type;

        @SerializedName("name")
        public String name;
    }

    /**
     * Each resolution is its own field keyed by a label such as 720p. A resolution missing from
     * the response stays null, and Gson skips keys with no matching field, so supporting a new
     * label means adding a field here.
     */
    public static class PBPlayInfo {
        @SerializedName("1080p")
        public PBPlayInfoItem playInfoItem1080p;

        @SerializedName("720p")
        public PBPlayInfoItem playInfoItem720p;

        @SerializedName("540p")
        public PBPlayInfoItem playInfoItem540p;

        @SerializedName("480p")
        public PBPlayInfoItem playInfoItem480p;

        @SerializedName("160p")
        public PBPlayInfoItem playInfoItem160p;
    }

    /**
     * One CDN source with both url and enc_url, its dimensions and duration, and int type and
     * weight values that this class stores without interpreting.
     */
    public static class PBPlaybackVideos {
        @SerializedName("size")
        public long size;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        @SerializedName("cdn")
        public String cdn;

        @SerializedName("definition")
        public String definition;

        @SerializedName("url")
        public String url;

        @SerializedName("enc_url")
        public String encUrl;

        @SerializedName("duration")
        public int duration;

        @SerializedName("type")
        public int type;

        @SerializedName("weight")
        public int weight;
    }
}
