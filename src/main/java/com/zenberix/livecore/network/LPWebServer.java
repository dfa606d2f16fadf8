/*
 * Wraps a room web API as a process-wide singleton. init stores a context, two base URLs picked by
 * deploy type and a version string, and builds one shared NetworkClient and RxNetRequestManager.
 * Most request methods fill a parameter map and post it through rxDoPostRequest, which adds
 * version and User-Agent headers and turns a null response or non-zero errNo into a stream error.
 * They then parse the response data into a model with LPJsonUtils, subscribe on the io scheduler
 * and, except requestMasterInfo, deliver on the Android main thread. init must run first, because
 * the request manager and endpoints stay null until then.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.NetworkClient;
import com.baijiahulian.common.networkv2.NetworkRequestBody;
import com.baijiahulian.common.networkv2.ProgressListener2;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPException;
import com.zenberix.livecore.launch.LPEnterRoom;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPCheckRecordStatusModel;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPUploadDocModel;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.UAUtil;

import com.baijiahulian.common.networkv2.RxNetRequestManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LPWebServer {
    /**
     * Kept from the latest init call and read on every request to build the User-Agent header; the
     * first context also supplies the HTTP cache directory.
     */
    private Context context;
    /**
     * Base URL for most requests, taken from LPConstants.HOSTS_WEB by deploy type; request paths
     * are joined to it by plain string concatenation.
     */
    private String endPoint;
    /**
     * Base URL from LPConstants.QUICK_HOST_WEB; only the six-argument requestEnterRoomQuick and
     * requestMasterInfo post to it.
     */
    private String quickEndPoint;
    private String version;
    /**
     * Built once, on the first init call; a non-null value is what makes later init calls skip
     * building the client.
     */
    private NetworkClient client;
    private RxNetRequestManager mRxNetRequestManager;
    /**
     * Overwritten on each init and read by the client's error handler when an error occurs, so a
     * later init changes which manager receives error reports.
     */
    private LPHubbleManager hubbleManager;

    /**
     * Holds the instance in a nested class, so it is created when Holder is first touched, which
     * getInstance does on its first call.
     */
    public static class Holder {
        public static LPWebServer INSTANCE = new LPWebServer();
    }

    public static LPWebServer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Shared posting path for every request method except the two progress uploads; the caller
     * adds the parsing map and schedulers.
     */
    private Observable<LPShortResult> rxDoPostRequest(final String url, NetworkRequestBody payload) {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", version);
        headers.put("User-Agent", UAUtil.getUserAgent(context));

        // Responses with an error code are turned into an error of the stream
        return mRxNetRequestManager.postRequest(url, payload, headers, LPShortResult.class).filter(result -> {
            RuntimeException runtimeException = analyticsResponse(result);
            if (runtimeException != null) {
                throw runtimeException;
            }
            return true;
        });
    }

    /**
     * Returns null when the result is usable, otherwise the exception to raise. For example, errNo
     * 0 passes, while errNo 5 gives an LPException carrying 5 and the server message.
     */
    private RuntimeException analyticsResponse(LPShortResult result) {
        if (result == null) {
            return new NullPointerException("response is null.");
        }
        if (result.errNo != 0) {
            return new LPException(result.errNo, result.message);
        }
        return null;
    }

    /**
     * May be called more than once. Every call overwrites context, both endpoints, version and
     * hubbleManager, but the NetworkClient and RxNetRequestManager are built only on the first call, so its
     * cache directory and DNS cache policy stay those of the first context. deployType.getType()
     * indexes both HOSTS_WEB and QUICK_HOST_WEB, so it must be a valid index into each, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public LPWebServer init(Context context, LPConstants.LPDeployType deployType, String version, LPHubbleManager hubbleManager) {
        this.context = context;
        this.endPoint = LPConstants.HOSTS_WEB[deployType.getType()];
        this.quickEndPoint = LPConstants.QUICK_HOST_WEB[deployType.getType()];
        this.version = version;
        this.hubbleManager = hubbleManager;
        if (this.client != null) {
            return this;
        }

        NetworkClient.NetworkClientBuilder builder = new NetworkClient.NetworkClientBuilder()
                .setCacheDir(context.getCacheDir())
                .setLegacyFlag(false)
                .setErrorHandler((errorCode, errorMessage, body) -> {
                    // Reads the field when the error happens, not when the builder is set up, so
                    // the handler follows hubbleManager through later init calls and does nothing
                    // while it is null.
                    LPHubbleManager manager = LPWebServer.this.hubbleManager;
                    if (manager != null) {
                        manager.onWebApiErrorReport(body);
                    }
                })
                .setHttpLogging(false)
                .setCachePolicy(ZenberixDNS.getInstance().init(context))
                .setDebugEnabled(true)
                .setWriteTimeout(30)
                .setConnectTimeout(30)
                .setReadTimeout(30)
                .setTrustAll(false);
        this.client = builder.build();
        // The LPShortResult type adapter lets the manager decode every response into an
        // LPShortResult, whose errNo, message and data the callers inspect.
        this.mRxNetRequestManager = new RxNetRequestManager(this.client, new LPJsonUtils.LPShortResultTypeAdapter());
        return this;
    }

    /**
     * @param roomId       room id
     */
    public Observable<LPCheckRecordStatusModel> requestCheckRecordStatus(String roomId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", String.valueOf(roomId));
        // The cast of response.data to JsonObject runs inside map, so a data value of another JSON
        // type surfaces as a ClassCastException through onError, not as a crash at the call site;
        // the other parsing methods behave the same.
        return rxDoPostRequest(endPoint + "room/checkRecordStatus", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPCheckRecordStatusModel>() {
                    @Override
                    public LPCheckRecordStatusModel apply(LPShortResult response) throws Exception {
                        LPCheckRecordStatusModel data = LPJsonUtils.parseJsonObject((JsonObject) response.data, LPCheckRecordStatusModel.class);
                        return data;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param roomId       room id
     * @param userNumber   user number
     * @param type         user type
     * @param sign         sign
     */
    public Observable<LPEnterRoomNative> requestEnterRoom(long roomId, String userNumber, String userName,
                                                   LPConstants.LPUserType type, String avatar, String sign) {
        Map<String, String> map = new HashMap<String, String>();
        // roomId is a long here, so String.valueOf gives its decimal digits, for example 12345
        // becomes "12345".
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        // The role is sent as the numeric code from LPUserType.getType(), not as the enum name.
        map.put("user_role", String.valueOf(type.getType()));
        map.put("user_avatar", avatar);
        map.put("sign", sign);
        map.put("pure_video", "1");
        return rxDoPostRequest(endPoint + "web/room/enterinfo", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPEnterRoomNative.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same parameters as requestEnterRoom but posts to quickEndPoint + "enterinfo" and adds the
     * fixed app_sdk and expression fields.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuick(long roomId, String userNumber, String userName,
                                                        LPConstants.LPUserType type, String avatar, String sign) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(type.getType()));
        map.put("user_avatar", avatar);
        map.put("app_sdk", "1");
        map.put("sign", sign);
        map.put("pure_video", "1");
        map.put("expression", "0");
        // Parsed into the same LPEnterRoomNative model as requestEnterRoom, so callers can treat
        // both results alike.
        return rxDoPostRequest(quickEndPoint + "enterinfo", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPEnterRoomNative.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求接口， 判断快速进入插件是否为小流量
     */
    public Observable<Boolean> requestEnterRoomSmallFlowControl(String liveId) {
        Map<String, String> params = new HashMap<>();
        params.put("entity_number", liveId);
        params.put("resource", "wenzaizhibo_live_quick_enter_room_id");

        return rxDoPostRequest(endPoint + "openapi/room_data/getXiaoliuliangList", NetworkRequestBody.createFormBody(params))
                .map(new Function<LPShortResult, Boolean>() {
                    @Override
                    public Boolean apply(LPShortResult lpShortResult) throws Exception {
                        // Anything other than a JsonPrimitive, such as a JsonObject, JsonNull or
                        // null data, gives false.
                        Object json = lpShortResult.data;
                        if (json instanceof JsonPrimitive) {
                            JsonPrimitive primitive = (JsonPrimitive) json;
                            boolean isXiaoliu = false;
                            try {
                                // Gson returns a boolean primitive as is and parses other
                                // primitives from their string form, so true or "true" gives true
                                // and the number 1 gives false; any exception leaves the result
                                // false.
                                isXiaoliu = primitive.getAsBoolean();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return isXiaoliu;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<LPEnterRoom> requestEnterRoomUrl(long roomId, String userNumber, String userName,
                                                LPConstants.LPUserType type, String avatar, String sign) {
        // Same identity fields as requestEnterRoom minus pure_video; the response is parsed into
        // LPEnterRoom, not LPEnterRoomNative.
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", String.valueOf(roomId));
        map.put("user_number", userNumber);
        map.put("user_name", userName);
        map.put("user_role", String.valueOf(type.getType()));
        map.put("user_avatar", avatar);
        map.put("sign", sign);
        return rxDoPostRequest(endPoint + "room/getEnterUrl", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPEnterRoom>() {
                    @Override
                    public LPEnterRoom apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPEnterRoom.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LPFeatureConfig> requestFeatureConfig(String url, long roomId, LPConstants.LPUserType userType, String sign) {
        Map<String, String> map = new HashMap<String, String>();
        // The value passed as url is sent under the "token" key.
        map.put("token", url);
        map.put("room_id", String.valueOf(roomId));
        map.put("user_role", String.valueOf(userType.getType()));
        return rxDoPostRequest(endPoint + "room/featureConfig", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPFeatureConfig>() {
                    @Override
                    public LPFeatureConfig apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPFeatureConfig.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LPGroupMapModel> requestGroupMap(String roomId) {
        Map<String, String> map = new HashMap<String, String>();
        // roomId is a String here and is put into the map unchanged, with no String.valueOf
        // conversion.
        map.put("room_id", roomId);
        return rxDoPostRequest(endPoint + "/web/room/getGroupIdMap", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPGroupMapModel>() {
                    @Override
                    public LPGroupMapModel apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPGroupMapModel.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param userAvatar    //用户头像地址
     * @param userName      //用户名称
     * @param sign          //签名
     */
    public Observable<LPLoginModel> requestMasterInfo(String roomEnterType, String roomId, String userAvatar, String userName,
                                               String userNumber, String partnerId, LPConstants.LPUserType userType,
                                               String sign) {
        // Every argument is put into the map as given; only userType is turned into its numeric
        // code.
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", roomId);
        map.put("room_enter_type", roomEnterType);
        map.put("user_avatar", userAvatar);
        map.put("user_name", userName);
        map.put("user_number", userNumber);
        map.put("partner_id", partnerId);
        map.put("user_role", String.valueOf(userType.getType()));
        map.put("sign", sign);
        return rxDoPostRequest(quickEndPoint + "web/getMasterInfo", NetworkRequestBody.createFormBody(map))
                .map((LPShortResult response) -> (LPLoginModel) LPJsonUtils.parseJsonObject((JsonObject) response.data, LPLoginModel.class)).subscribeOn(Schedulers.io());
    }

    public Observable<LPEnterRoom> requestQuickEnterRoomUrl(String code, String userName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("user_name", userName);
        // Identifies the room by code alone, with user_name as the only other field.
        return rxDoPostRequest(endPoint + "room/getQuickEnterUrl", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPEnterRoom>() {
                    @Override
                    public LPEnterRoom apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPEnterRoom.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param partnerId  Partner id
     * @param roomId     room id
     * @param sign       sign
     */
    public Observable<LPRoomInfo> requestRoomInfo(long partnerId, long roomId, String sign) {
        Map<String, String> map = new HashMap<String, String>();
        // Both ids are longs and are sent as decimal strings next to the sign.
        map.put("partner_id", String.valueOf(partnerId));
        map.put("room_id", String.valueOf(roomId));
        map.put("sign", sign);
        return rxDoPostRequest(endPoint + "room/info", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPRoomInfo>() {
                    @Override
                    public LPRoomInfo apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPRoomInfo.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rx风格请求基于url的图片上传。
     */
    public Observable<LPUploadDocModel> requestUploadImage(String token, String localPath) {
        // The File is built from the path without checking that it exists.
        File file = new File(localPath);
        String url = endPoint + "doc/upload";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The file goes in the multipart part "Filedata" next to the token form field.
        NetworkRequestBody body = NetworkRequestBody.createMultipartBody(params, "Filedata",
                file, NetworkRequestBody.MEDIA_TYPE);
        // Goes through rxDoPostRequest, so unlike the progress variants a non-zero errNo reaches
        // the subscriber as an LPException.
        return rxDoPostRequest(url, body)
                .map(new Function<LPShortResult, LPUploadDocModel>() {
                    @Override
                    public LPUploadDocModel apply(LPShortResult lpShortResult) {
                        return LPJsonUtils.parseJsonObject((JsonObject) lpShortResult.data, LPUploadDocModel.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rx风格请求基于url的图片上传。
     * @param localPath file path
     * @param progressListener  listen progress
     */
    public void requestUploadImageWithProgress(String token, String localPath, Object tag, ProgressListener2 progressListener) {
        // Goes straight to RxNetRequestManager instead of rxDoPostRequest, so analyticsResponse is never
        // applied here. The version and User-Agent headers are built by hand to match. Posts to
        // "web/doc/upload", unlike requestUploadImage, which uses "doc/upload".
        File file = new File(localPath);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        NetworkRequestBody body = NetworkRequestBody.createMultipartBody(params, "Filedata",
                file, NetworkRequestBody.MEDIA_TYPE);

        Map<String, String> headers = new HashMap<>();
        headers.put("version", version);
        headers.put("User-Agent", UAUtil.getUserAgent(context));

        String url = endPoint + "web/doc/upload";
        // The method returns nothing, so the caller learns how the upload went only through
        // progressListener, passed here with tag.
        this.mRxNetRequestManager.uploadWithProgress(url, body, headers).subscribe(tag, progressListener);
    }

    /**
     * @param dotInfo     dot info
     * @return response in rx observable
     */
    public Observable<LPShortResult> setLiveDotInfo(final LPDotInfo dotInfo) {
        // dotInfo is read before any Observable is built, so a null dotInfo throws
        // NullPointerException at the call itself, not through onError.
        Map<String, String> map = new HashMap<String, String>();
        map.put("partnerId", dotInfo.partnerId);
        map.put("roomId", String.valueOf(dotInfo.roomId));
        map.put("userNumber", dotInfo.userNumber);
        map.put("title", dotInfo.title);
        map.put("sessionId", dotInfo.sessionId);
        map.put("titleType", dotInfo.titleType);
        // Sends a JSON body with camelCase keys to the URL from LPConstants.getSetLiveDotInfoUrl
        // rather than to endPoint, and emits the raw LPShortResult with no model parsing; error
        // codes are still filtered.
        return rxDoPostRequest(LPConstants.getSetLiveDotInfoUrl(), NetworkRequestBody.createJsonBody(LPJsonUtils.toString(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param feedbackInfo     feedback info
     * @return return feedback response in rx observable
     */
    public Observable<LPShortResult> submitFeedback(final LPFeedbackInfo feedbackInfo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("partnerId", feedbackInfo.partnerId);
        map.put("content", feedbackInfo.content);
        map.put("telephone", feedbackInfo.telephone);
        map.put("roomId", feedbackInfo.roomId);
        // The model's clazzInfo field is sent under the key "classInfo".
        map.put("classInfo", feedbackInfo.clazzInfo);
        map.put("deviceVersion", feedbackInfo.deviceVersion);
        // clientType and type are fixed values, the same for every feedback sent from here.
        map.put("clientType", "4");
        map.put("type", "1");
        map.put("appVersion", feedbackInfo.appVersion);
        // Like setLiveDotInfo, it posts JSON to a URL from LPConstants and emits the LPShortResult
        // unparsed.
        return rxDoPostRequest(LPConstants.getFeedbackSubmitUrl(), NetworkRequestBody.createJsonBody(LPJsonUtils.toString(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other progress overload, it adds room_id to the form, uses uploadFile and passes
     * no version or User-Agent headers from this method.
     */
    public void requestUploadImageWithProgress(String userToken, String photoPath, long roomId, Object tag, ProgressListener2 progressListener) {
        final File imgFile = new File(photoPath);
        Map<String, String> params = new HashMap<>();
        params.put("token", userToken);
        params.put("room_id", String.valueOf(roomId));
        NetworkRequestBody body = NetworkRequestBody.createMultipartBody(params, "Filedata",
                imgFile, NetworkRequestBody.MEDIA_TYPE);
        String url = endPoint + "/appapi/doc/uploadChatFile";
        // Skips rxDoPostRequest, so no errNo check runs here; the outcome reaches the caller only
        // through progressListener.
        mRxNetRequestManager.uploadFile(url, body).subscribe(tag, progressListener);
    }

    /**
     * Posts to endPoint + "room/quickenter", not to quickEndPoint as the six-argument overload
     * does, and identifies the room by code.
     */
    public Observable<LPEnterRoomNative> requestEnterRoomQuick(String code, String userName, String avatar) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map.put("user_name", userName);
        // TextUtils.isEmpty is true for both null and "", so in either case the user_avatar key is
        // left out of the form rather than sent empty.
        if (!TextUtils.isEmpty(avatar))
            map.put("user_avatar", avatar);
        return rxDoPostRequest(endPoint + "room/quickenter", NetworkRequestBody.createFormBody(map))
                .map(new Function<LPShortResult, LPEnterRoomNative>() {
                    @Override
                    public LPEnterRoomNative apply(LPShortResult response) throws Exception {
                        return LPJsonUtils.parseJsonObject((JsonObject) response.data, LPEnterRoomNative.class);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
