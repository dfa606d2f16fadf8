/*
 * A single shared uploader: init and setDeployType store the keys and environment that later
 * requests read. Each request goes through post, which enqueues it on OkHttp and hands the parsed
 * answer, or null, to a Result on the main thread. checkLogState turns the answer's data.state
 * into a boolean, upload sends one zip file, and uploadPlayerErrorLogs sends a map as form fields.
 * Until init runs, the keys go out as empty strings.
 */
package com.zenberix.log;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends zipped log files and player error reports to the log server. The server answers
 * {code, msg, data}; code 0 is success. The host is a setting ("zenberix.log.host"), by default
 * this machine's backend.
 */
public class ZenbeRixFileUploader {

    /**
     * Created when the class loads, and that also creates the main-thread Handler below.
     */
    private static final ZenbeRixFileUploader instance = new ZenbeRixFileUploader();
    private static final String HOST = System.getProperty("zenberix.log.host", "http://localhost:" + Integer.getInteger("ei.backend.port", 8360) + "/");

    /**
     * One client is shared by all requests.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private String sessionKey;
    private String signKey;
    /**
     * Stays PRODUCT until setDeployType is called.
     */
    private DeployType deployType = DeployType.PRODUCT;

    public static ZenbeRixFileUploader getInstance() {
        return instance;
    }

    void init(Application application, String sessionKey, String signKey) {
        this.application = application;
        this.sessionKey = sessionKey;
        this.signKey = signKey;
    }

    void setDeployType(DeployType deployType) {
        this.deployType = deployType;
    }

    private String url(String path) {
        return HOST + path;
    }

    /**
     * Asks whether this user's logs are wanted (state 1).
     */
    void checkLogState(OnCheckLogStateCallback callback) {
        RequestBody body = new FormBody.Builder()
                .add("session_key", sessionKey == null ? "" : sessionKey)
                .add("sign_key", signKey == null ? "" : signKey)
                .add("env", deployType.name())
                .build();
        // A null model means the request or the server failed. Only a data object whose state is 1
        // yields true; anything else yields false.
        post("log/checkState", body, model -> {
            LogStateModel state = model == null || model.data == null ? null
                    : new Gson().fromJson(model.data, LogStateModel.class);
            callback.onResult(state != null && state.state == 1);
        });
    }

    /**
     * Sends the session key and the file, typed application/zip, as multipart form parts. OkHttp
     * reads the file only while writing the body.
     */
    void upload(String filePath, OnLogUploadCallback callback) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("session_key", sessionKey == null ? "" : sessionKey)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/zip"), file))
                .build();
        post("log/upload", body, model -> {
            // A null callback is allowed here, and the answer is then dropped.
            if (callback == null) {
                return;
            }
            if (model != null) {
                // Progress is reported once, after success, as the file's whole length read at
                // that moment; no partial progress is sent.
                callback.onProgress(file.length());
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    /**
     * Each map entry becomes a form field, with null values sent as "". Neither data nor callback
     * may be null.
     */
    void uploadPlayerErrorLogs(Map<String, String> data, OnLogUploadCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        post("log/playerError", builder.build(), model -> {
            if (model != null) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    private interface Result {
        void on(ResponseModel model);
    }

    /**
     * The answer comes back on the main thread; null means the request or the server failed.
     */
    private void post(String path, RequestBody body, Result result) {
        Request request = new Request.Builder().url(url(path)).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, and errors writing the body, reach the caller as null on the
                // main thread.
                mainHandler.post(() -> result.on(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseModel model = null;
                // Any parse problem is swallowed and leaves model null: a non-JSON body, or a code
                // that is not a number. Only code 0 counts as success.
                try {
                    com.google.gson.JsonObject json = new Gson().fromJson(response.body().string(),
                            com.google.gson.JsonObject.class);
                    if (json != null && json.has("code") && json.get("code").getAsInt() == 0) {
                        model = new ResponseModel();
                        // A missing or non-object data becomes an empty object, so callers can
                        // parse it without a null check. For example, {"code":0,"data":[1]} gives
                        // a model with empty data.
                        model.data = json.has("data") && json.get("data").isJsonObject()
                                ? json.getAsJsonObject("data") : new com.google.gson.JsonObject();
                    }
                } catch (RuntimeException ignored) {
                }
                // A final copy is needed because the lambda below cannot capture model, which is
                // reassigned.
                ResponseModel answer = model;
                mainHandler.post(() -> result.on(answer));
            }
        });
    }
}
