/*
 * Builds the player's form-POST requests to the web host chosen by the current environment and
 * parses each answer into its model with a JSON converter. The four request methods return the
 * Observable to the caller and keep no subscription. downloadSignalFile is the only method whose
 * Disposable is tracked, and release() cancels just those downloads.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.FileConvert;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.bean.PBRoomData;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The player's requests to the playback web server (HostConfig.HOSTS_WEB of the current env).
 */
public class PlayerDataLoader {
    /**
     * Each path is appended to host(), so the environment decides the server and the path decides
     * the endpoint.
     */
    public static final String PATH_PLAYBACK_INFO = "/web/playback/getPlaybackInfoV2";
    public static final String PATH_DOWNLOAD_INFO = "/web/playback/getDownloadInfoV2";
    public static final String PATH_PLAY_URL = "/web/playback/getPlayUrl";
    public static final String PATH_LOW_FLOW = "/web/playback/getConfig";

    /**
     * Holds only the Disposables of downloadSignalFile.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private static String host() {
        // Uses the environment's type as an index into HOSTS_WEB, so that type must be a valid
        // index into the array.
        return HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()];
    }

    /**
     * A null flag is sent as "0". Only "1" adds ev=1, so "0" sends is_encrypted=0 alone and "1"
     * sends both is_encrypted=1 and ev=1.
     */
    private static void putEncrypted(HashMap<String, String> params, String isEncrypted) {
        params.put("is_encrypted", isEncrypted == null ? "0" : isEncrypted);
        if (!TextUtils.isEmpty(isEncrypted) && isEncrypted.equals("1")) {
            params.put("ev", "1");
        }
    }

    /**
     * The room's video items (play_info) and its signal file, for one session of a class.
     */
    public Observable<PBRoomData> getPlaybackInfo(String sign, String partnerId, String classId,
                                                  String userNumber, String timestamp, String expiresIn,
                                                  String isEncrypted, String sessionId, String subRoomId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", classId);
        params.put("partner_id", partnerId);
        params.put("sign", sign);
        params.put("user_number", userNumber);
        params.put("timestamp", timestamp);
        params.put("expires_in", expiresIn);
        params.put("session_id", sessionId);
        // sub_room_id is sent only when it is non-empty; the other fields are put even when null.
        if (!TextUtils.isEmpty(subRoomId)) {
            params.put("sub_room_id", subRoomId);
        }
        putEncrypted(params, isEncrypted);
        // The caller owns the subscription; release() does not cancel it.
        return OkCore.<PBRoomData>post(host() + PATH_PLAYBACK_INFO)
                .param(params)
                .converter(new JsonConvert<>(PBRoomData.class))
                .executeNoSubscribe();
    }

    /**
     * The pre-, in- and post-class videos of an entity.
     */
    public Observable<OldVideoInfo> getDownloadInfo(String entityNumber, String entityType, String sign,
                                                    String partnerId, String isEncrypted) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", entityNumber);
        params.put("entity_type", entityType);
        params.put("partner_id", partnerId);
        params.put("sign", sign);
        putEncrypted(params, isEncrypted);
        return OkCore.<OldVideoInfo>post(host() + PATH_DOWNLOAD_INFO)
                .param(params)
                .converter(new JsonConvert<>(OldVideoInfo.class))
                .executeNoSubscribe();
    }

    /**
     * The stream URLs of an online session.
     */
    @SuppressWarnings("unchecked")
    public Observable<List<DirectStreamItem>> getPlayUrlBySessionId(String sessionId, String token, String vLogin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("token", token);
        params.put("v_login", vLogin);
        // The answer is read as a JSON array and then wrapped by Arrays.asList, which gives a
        // fixed-size list backed by that array.
        return OkCore.<DirectStreamItem[]>post(host() + PATH_PLAY_URL)
                .param(params)
                .converter(new JsonConvert<>(DirectStreamItem[].class))
                .executeNoSubscribe()
                .map(items -> Arrays.asList(items));
    }

    /**
     * A switch read from the server config ({result: "true"|"false"}).
     */
    public Observable<JsonObject> requestLowFlow(String entityNumber, String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", entityNumber);
        params.put("key", key);
        return OkCore.<JsonObject>post(host() + PATH_LOW_FLOW)
                .param(params)
                .converter(new JsonConvert<>(JsonObject.class))
                .executeNoSubscribe();
    }

    /**
     * Downloads the signal file at url into file.
     */
    public Disposable downloadSignalFile(String url, File file, OkResSubscribe<File> callback) {
        // Unlike the other requests, this one is started here with the callback, and its
        // Disposable is kept for release().
        Disposable disposable = OkCore.<File>get(url)
                .converter(new FileConvert(file))
                .execute(callback);
        disposables.add(disposable);
        return disposable;
    }

    public void release() {
        // clear() disposes every tracked download and leaves the CompositeDisposable usable for
        // later downloads, whereas dispose() would refuse them.
        disposables.clear();
    }
}
