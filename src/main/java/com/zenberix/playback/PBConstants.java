/*
 * Holds shared constants for the playback module: numeric request and error codes, relative API
 * paths, base host lists per environment, and small constant groups for dot types, key strings,
 * entity and session kinds, and partner types. The relative paths start with a slash and carry no
 * host.
 */
package com.zenberix.playback;

public class PBConstants {

    public static final int CODE_OF_WRITE_STORAGE_PERMISSION = 2001;
    public static final int ERROR_OF_PARAMS_LIST_SIZE_ZERO = 1001;
    public static final String SAVE_MARK_POINT = "/dot/setDotInfo";
    public static final String FETCH_DOT_INFO = "/dot/getDotInfo";
    public static final String FETCH_TEA_DOT_INFO = "/openapi/dot/getDot";
    public static final String FEEDBACK_URL = "/feedback/submit";
    /**
     * Each host array has three entries that differ only by a test, beta or no prefix. The arrays
     * are not final, so any code may replace them at runtime.
     */
    public static String[] HOSTS_DOT = new String[]{"https://test-dot.playback.example", "https://beta2-dot.playback.example", "https://dot.playback.example"};
    public static String[] HOST_FEED = new String[]{"https://test-misc.playback.example", "https://beta-misc.playback.example", "https://misc.playback.example"};
    public static String[] HOSTS = new String[]{"https://test-api.playback.example", "https://beta2-api.playback.example", "https://api.playback.example"};

    /**
     * The annotation types here serve only as holders of constant values; DotType gives customDot,
     * importantDot and unUnderstandDot the values 0 to 2.
     */
    public @interface DotType {
        int customDot = 0;
        int importantDot = 1;
        int unUnderstandDot = 2;
    }

    /**
     * Callers read the stored string through getSpKey(). The constant name and its string differ,
     * e.g. IS_FIRST_VIDEO_RUN maps to isVideoFirstRun.
     */
    public enum SPKey {
        IS_EYE_CARE("isEyeCare"),
        IS_FIRST_VIDEO_RUN("isVideoFirstRun"),
        IS_FIRST_PLAY_BACK_RUN("isPlayBackFirstRun");

        private String key;

        public String getSpKey(){
            return key;
        }

        SPKey(String key) {
            this.key = key;
        }
    }

    public @interface EntityType {
        String PLAY_BACK = "1";
        String PURE_PLAY_BACK = "3";
        String VIDEO = "2";
    }
    public @interface Session {
        String MAIN = "0";
        String PRE = "1";
        String SUFFIX = "2";
    }

    /**
     * getType() returns the explicit code given to each constant, which here matches ordinal()
     * from HK 0 through WS 3.
     */
    public enum PartnerType {
        HK(0),
        GT(1),
        JY(2),
        WS(3);

        private int type;

        PartnerType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
