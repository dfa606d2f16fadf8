/*
 * Chooses between a test and a production log gateway, then builds the endpoint URLs for upload,
 * user saving, the salvage-task check and the status update, plus a client_id/access_token map for
 * authentication. The constructor makes every choice; the getters only join the chosen host with a
 * fixed relative path.
 */
package com.ixtavan.lib.log;

import java.util.HashMap;
import java.util.Map;

public class BackEndEnv {
    private static final String TEST_HOST = "https://gateway.example/test-applog/";
    private static final String PROD_HOST = "https://gateway.example/applog/";

    private static final String UPLOAD_URL = "logan/upload.json";
    private static final String SAVE_USER_URL = "logan/user/saveUser";
    private static final String UPLOAD_LOG_IF_NEEDED_URL = "logan/salvage/exists";
    private static final String UPDATE_STATUS_URL = "logan/salvage/updateStatus";

    private static final String CLIENT_ID = "client_id";
    private static final String ACCESS_TOKEN = "access_token";

    private static final String testClientId = "";
    private static final String testAccessToken = "";

    private static final String prodClientId = "";
    private static final String prodAccessToken = "";


    /**
     * Static, so every instance shares it: the most recently constructed BackEndEnv decides the
     * host that all instances return.
     */
    private static String HOST;

    /**
     * Holds exactly the client_id and access_token entries; getAuthentication returns this live
     * map, not a copy.
     */
    private Map<String, String> authentication = new HashMap<>();

    /**
     * The flag selects the host and both credentials together, so test and production values are
     * never mixed within one call.
     */
    public BackEndEnv(boolean isTestEnv) {
        HOST = isTestEnv ? TEST_HOST : PROD_HOST;
        authentication.put(CLIENT_ID, isTestEnv ? testClientId : prodClientId);
        authentication.put(ACCESS_TOKEN, isTestEnv ? testAccessToken : prodAccessToken);
    }

    public String getUploadUrl() {
        return HOST + UPLOAD_URL;
    }

    public String getSaveUserUrl() {
        return HOST + SAVE_USER_URL;
    }

    public String getUploadLogIfNeededUrl() {
        return HOST + UPLOAD_LOG_IF_NEEDED_URL;
    }

    public String getUpdateStatusUrl() {
        return HOST + UPDATE_STATUS_URL;
    }

    public Map<String, String> getAuthentication() {
        return authentication;
    }

}
