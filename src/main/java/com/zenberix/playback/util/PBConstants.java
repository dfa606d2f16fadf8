/*
 * Constants for the playback module: permission and error codes, API paths, and per-environment
 * host lists passed through HostConfig.local. It also defines source-only annotations that
 * restrict string and int parameters to fixed values, and enums that carry string type codes. A
 * mutable point-status holder and shared-preference keys are included as well.
 */
package com.zenberix.playback.util;

import androidx.annotation.IntDef;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 回放常量配置类
 *
 */
public class PBConstants {

    public final static int CODE_OF_WRITE_STORAGE_PERMISSION = 2001;

    /**
     * Negative error codes keep these apart from the positive codes in this class, such as 1001
     * and 2001.
     */
    public final static int CODE_OF_ERROR_NO_PARAMS = -20200719;

    public final static int CODE_OF_ERROR_NET_WORK_NULL = -20200720;

    public static final int ERROR_OF_PARAMS_LIST_SIZE_ZERO = 1001;

    public static final String FETCH_VIDEO_TEA_DOT_INFO = "/web/playback/getVideoDot";
    public static final String FETCH_TEA_DOT_INFO = "/openapi/dot/getDot";
    public static final String SAVE_MARK_POINT = "/dot/setDotInfo";
    public static final String FEEDBACK_URL =  "/feedback/submit";

    public static final String FETCH_DOT_INFO = "/dot/getDotInfo";

    /**
     * The array is public and mutable despite being a constant.
     */
    public static final String[] preLoadDomains = {"www.vendor.example", "test-api.vendor.example",
            "beta2-api.vendor.example", "dal.vendor.example", "dws.vendor.example"};

    /**
     * Each array passed in lists the test, beta and production hosts in that order. The fields are
     * not final and can be reassigned.
     */
    public static String[] HOSTS_DOT = HostConfig.local(new String[]{"https://test-dot.vendor.example",
            "https://beta2-dot.vendor.example", "https://dot.vendor.example"});
    public static String[] HOST_FEED = HostConfig.local(new String[]{"https://test-misc.vendor.example",
            "https://beta-misc.vendor.example", "https://misc.vendor.example"});
    public static String[] HOSTS = HostConfig.local(new String[]{"https://test-api.vendor.example",
            "https://beta2-api.vendor.example","https://api.vendor.example"});
    public static String[] HOST_FAST = HostConfig.local(new String[]{"https://test-fast-api.vendor.example",
            "https://beta-fast-api.vendor.example","https://fast-api.vendor.example"});

    /**
     * SOURCE retention means only lint-time checking. Nothing about Session exists at runtime, so
     * any String still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Session.PRE, Session.MAIN, Session.SUFFIX})
    public @interface Session {
        // These codes match PlayBackSession's PRE, MAIN and SUF codes.
        String PRE = "1";
        String MAIN = "0";
        String SUFFIX = "2";

    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({EntityType.PLAY_BACK, EntityType.VIDEO, EntityType.PURE_PLAY_BACK})
    public @interface EntityType {
        // PBActionStatistics compares against PLAY_BACK to choose its fid and room_number fields
        // and its type codes.
        String PLAY_BACK = "1";
        String VIDEO = "2";
        String PURE_PLAY_BACK = "3";
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DotType.customDot, DotType.importantDot, DotType.unUnderstandDot})
    public @interface DotType {
        // These values are sent as click_type in dot reports.
        int customDot = 0;
        int importantDot = 1;
        int unUnderstandDot = 2;
    }

    public enum PlayBackSession {
        PLAYBACK_PRE("1"), PLAYBACK_MAIN("0"), PLAYBACK_SUF("2");

        private String mTypeCode;
        /**
         * Each constant keeps its code string, which getTypeCode returns unchanged.
         */
        PlayBackSession(String code) {
            mTypeCode = code;
        }

        public String getTypeCode() {
            return mTypeCode;
        }
    }

    public enum PlayBackListType {
        PLAYBACK_BOTTOM("1"), PLAYBACK_TOP("0"),PLAYBACK_NO("2");

        private String mTypeCode;
        PlayBackListType(String code) {
            mTypeCode = code;
        }

        public String getTypeCode() {
            return mTypeCode;
        }
    }

    public static class PointStatus {
        /**
         * Every int defaults to -1 except scoreType, which defaults to 1. pointStatusText starts
         * as null.
         */
        public int starCount = -1;
        public int pointStatusValue = -1;
        public int percentScore = -1;
        public String pointStatusText;
        public int scoreType = 1;
        public int maxStarCount = -1;
    }

    public enum SPKey {
        IS_EYE_CARE("isEyeCare"),
        IS_FIRST_VIDEO_RUN("isVideoFirstRun"),
        IS_FIRST_PLAY_BACK_RUN("isPlayBackFirstRun"),
        IS_DND_MODE("isDNDMode");


        private  String key;
        /**
         * Each constant wraps the key string that getSpKey returns.
         */
        SPKey(String key){
            this.key = key;
        }

        public String getSpKey(){
            return key;
        }
    }
}
