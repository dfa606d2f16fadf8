// Stand-in for the sign-in servers (ei-sms): one account on this machine. The code it "texts" is
// printed to stdout instead; a checked code answers the sign-in (access token and user info).
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class SignInBackend {

    /** The account that signs in here. */
    public static final String DISPLAY_NUMBER = "10001";
    public static final String IM_CODE = "ei10001";
    public static final String NAME = "Lin Xiao";
    public static final String MOBILE = "13800000000";

    private static final Random RANDOM = new Random();
    private static volatile String code;
    private static volatile String token;

    private SignInBackend() {
    }

    /** The last code sent (for tests). */
    public static String lastCode() {
        return code;
    }

    /** The token of the last sign-in (null before any). */
    public static String token() {
        return token;
    }

    static Map<String, Object> userInfo() {
        Map<String, Object> u = new HashMap<>();
        u.put("imCode", IM_CODE);
        u.put("displayNumber", DISPLAY_NUMBER);
        u.put("name", NAME);
        u.put("displayName", NAME);
        u.put("name_bj", NAME);
        u.put("avatar", MeBackend.avatar());
        u.put("department", "Engineering");
        u.put("departmentPathName", "Ixtavan/Engineering");
        return u;
    }

    static void register() {
        LocalBackend.route("ei-sms/m/sms/sendVerificationCode", req -> {
            code = String.format("%06d", RANDOM.nextInt(1_000_000));
            String masked = MOBILE.substring(0, 3) + "****" + MOBILE.substring(7);
            System.out.println("[sms] sign-in code for " + masked + ": " + code);
            Map<String, Object> data = new HashMap<>();
            data.put("code", 0);
            data.put("mobile", masked);
            data.put("valid", 10);
            data.put("checkMinSendInterval", 60);
            data.put("checkMinSendIntervalLeft", 0);
            return data;
        });
        LocalBackend.route("ei-sms/m/sms/checkVerificationCode", req -> {
            String typed = req.str("verificationCode");
            if (code == null || !code.equals(typed)) throw new LocalBackend.Fail(1001, "验证码错误");
            code = null;
            token = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> data = new HashMap<>();
            data.put("accessToken", token);
            data.put("userInfo", userInfo());
            return data;
        });
    }
}
