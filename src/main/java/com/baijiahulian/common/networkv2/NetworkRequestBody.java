/*
 * Builds the three kinds of OkHttp body that requests send: a form, JSON text, or a multipart form
 * ending in one file part. Each is wrapped so that ProgressCall can read it back through
 * getRequestBody.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The body of a request: form fields, JSON text, or a multipart upload of one file with form fields.
 */
public class NetworkRequestBody {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final RequestBody requestBody;

    public NetworkRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public static NetworkRequestBody createFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key or value are left out, and a null map gives an empty form.
                if (entry.getKey() != null && entry.getValue() != null) builder.add(entry.getKey(), entry.getValue());
            }
        }
        return new NetworkRequestBody(builder.build());
    }

    public static NetworkRequestBody createJsonBody(String json) {
        // A null string sends an empty body; the text is encoded with the UTF-8 charset of JSON.
        return new NetworkRequestBody(RequestBody.create(JSON, json == null ? "" : json));
    }

    public static NetworkRequestBody createMultipartBody(Map<String, String> params, String fileKey, File file, MediaType mediaType) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The file part comes after the fields, under fileKey, with the file's own name as its
        // filename. fileKey and file must not be null, and the file is read when the body is
        // written, not here.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
        return new NetworkRequestBody(builder.build());
    }
}
