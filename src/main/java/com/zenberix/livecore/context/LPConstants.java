/*
 * Holds the web API host arrays, the URL builders, and the enums and int constants the room uses.
 * The URL builders index HOSTS_WEB by the deploy type LiveSDK holds at the moment of the call, so
 * the host follows LiveSDK.init. Numbered enums keep their number in a private field set by the
 * constructor. Only LPUserType and LPEndType can map a number back, and each falls back to a
 * default when nothing matches.
 */
package com.zenberix.livecore.context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants of the live room: hosts per deploy type and the enums the room's signals carry. Enums
 * sent as numbers carry their number in getType(); from(int) reads one back.
 */
public class LPConstants {

    /**
     * The live web API, one host per LPDeployType (Test, Beta, Product). The host is a setting
     * ("lp.web.host"), by default this machine's backend.
     */
    private static final String WEB_HOST = System.getProperty("lp.web.host", "http://localhost:" + Integer.getInteger("ei.backend.port", 8360) + "/");

    /**
     * Indexed by LPDeployType.getType(), 0 to 2, so the array needs three entries in Test, Beta,
     * Product order. Here all three hold WEB_HOST, so every deploy type gets the same host.
     */
    public static final String[] HOSTS_WEB = {WEB_HOST, WEB_HOST, WEB_HOST};

    /**
     * Same three-slot layout as HOSTS_WEB, also filled with WEB_HOST.
     */
    public static final String[] QUICK_HOST_WEB = {WEB_HOST, WEB_HOST, WEB_HOST};

    /**
     * Built once when the class loads, so a change to the lp.web.host property after that is not
     * seen.
     */
    public static final String BASE_ANIM_PPT_URL = WEB_HOST + "static/animppt/index.html";

    public static final String BASE_BAIJIAYUN_ANIM_PPT_URL = WEB_HOST + "web/animppt/";

    /**
     * Example: after LiveSDK.init(Beta), getType gives 1, and this returns HOSTS_WEB[1] followed
     * by feedback/submit. Unlike the constants above, the host is looked up on each call.
     */
    public static String getFeedbackSubmitUrl() {
        return HOSTS_WEB[LiveSDK_deployType()] + "feedback/submit";
    }

    public static String getSetLiveDotInfoUrl() {
        return HOSTS_WEB[LiveSDK_deployType()] + "dot/setDotInfo";
    }

    /**
     * Reads LiveSDK on each call, so the index matches the current deploy type. It stays within 0
     * to 2 because every LPDeployType number does.
     */
    private static int LiveSDK_deployType() {
        return com.zenberix.livecore.LiveSDK.getDeployType().getType();
    }

    /**
     * The numbers double as positions in HOSTS_WEB. A fourth type with number 3 would need a
     * fourth host in that array, or the URL builders throw ArrayIndexOutOfBoundsException.
     */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPDeploySource {
        WENZAIZHIBO, BAIJIAYUN
    }

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Scans values() in order. An unmatched number such as 7 returns Student rather than null,
         * so a caller cannot tell it from a real 0.
         */
        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) {
                    return userType;
                }
            }
            return Student;
        }
    }

    public enum LPEndType {
        PC_Client(0), PC_HTML(1), PC_H5(2), iOS(3), Android(4), PC_MAC(5), Unknown(-1);

        private final int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * An unmatched number gives Unknown; -1 gives Unknown too, since Unknown carries -1.
         */
        public static LPEndType from(int type) {
            for (LPEndType endType : values()) {
                if (endType.type == type) {
                    return endType;
                }
            }
            return Unknown;
        }
    }

    /**
     * Carries a number but has no from(int), unlike LPUserType; the same holds for every numbered
     * enum after it.
     */
    public enum LPRoomType {
        Single(0), Multi(1), Signal(2);

        private final int type;

        LPRoomType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPMediaType {
        Audio(0), Video(1);

        private final int type;

        LPMediaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPLinkType {
        TCP(0), UDP(1);

        private final int type;

        LPLinkType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPSpeakState {
        Free(0), Limit(1);

        private final int type;

        LPSpeakState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserState {
        Online(0), Busy(1), Leave(2), Invisible(3);

        private final int type;

        LPUserState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPGiftType {
        Flower(0), Applause(1), Heart(2), Rocket(3);

        private final int type;

        LPGiftType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum MicrollType {
        Voice(0), Video(1);

        private final int type;

        MicrollType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The number is read with getLPVideoCodec, not getType.
     */
    public enum LPVideoCodec {
        VIDEO_CODECH264(0), VIDEO_CODECH265(1);

        private final int codec;

        LPVideoCodec(int codec) {
            this.codec = codec;
        }

        public int getLPVideoCodec() {
            return codec;
        }
    }

    /**
     * From here on, the enums carry no number; LPSession and SPKey carry a string instead.
     */
    public enum WaitType {
        Teacher_Not_In_Class, Teacher_Enter_Class, Teacher_Leave_Class, Wait_Teacher_Open_AV,
        Wait_Teacher_Open_Video, Teacher_Close_Av, Teacher_Close_Video, Connect_Video, Live_Over, Teacher_OpenVideo,
        Teacher_Open_AV, Switch_Class, Refresh_Class
    }

    public enum MessageType {
        Text, Emoji, EmojiWithName, Image, Notification, PassThroughMessage
    }

    public enum ClassTemplateType {
        STANDARD, MENTORING, INTERACTIVE
    }

    public enum RoomConnectState {
        CONNECTING, CONNECT_SUCCESS, CONNECT_FAILURE
    }

    /**
     * The only session, whose string main comes from getSession.
     */
    public enum LPSession {
        SESSION_MAIN("main");

        private final String session;

        LPSession(String session) {
            this.session = session;
        }

        public String getSession() {
            return session;
        }
    }

    public enum InputType {
        FeedBack_Phone, FeedBack_More
    }

    public enum LPVideoViewType {
        SURFACE_VIEW, TEXTURE_VIEW
    }

    public enum LPAspectRatio {
        Fit, Fill
    }

    public enum LPResolutionType {
        LOW, HIGH
    }

    public enum LPPPTShowWay {
        SHOW_COVERED, SHOW_FULL_SCREEN
    }

    public enum GraffitiMode {
        GRAFFITI, ERASE
    }

    public enum ShapeType {
        Doodle, Oval
    }

    public enum PartnerType {
        GT, HK
    }

    public enum LPNotificationType {
        ClassStart, ClassEnd
    }

    public enum LPNotificationStatusType {
        Start, Finish
    }

    /**
     * The key string differs from the constant name: for example, IS_FIRST_VIDEO_RUN gives
     * isVideoFirstRun through getSpKey.
     */
    public enum SPKey {
        IS_EYE_CARE("isEyeCare"),
        IS_FIRST_VIDEO_RUN("isVideoFirstRun"),
        IS_FIRST_PLAY_BACK_RUN("isPlayBackFirstRun"),
        IS_DND_MODE("isDNDMode");

        private final String key;

        SPKey(String key) {
            this.key = key;
        }

        public String getSpKey() {
            return key;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DotType.customDot, DotType.importantDot, DotType.unUnderstandDot})
    public @interface DotType {
        // Fields of an annotation type are implicitly public static final, so these are constants
        // used as DotType.customDot and so on.
        int customDot = 0;
        int importantDot = 1;
        int unUnderstandDot = 2;
    }
}
