/*
 * Sends signed form POST requests through one shared OkHttp client and hands each outcome to a
 * listener on the main thread. init must run first, because it sets the application context, the
 * client and the main-looper handler that every later call uses. doRequest first asks tryLogin
 * whether a pay token is available. When none is, the request is held in mHoldRequests and
 * replayed, or failed, once the single pending login finishes. Each sent Call is also filed under
 * its caller Context in mRequests, so cancel can abort a screen's calls, and untrack removes the
 * Call when it completes.
 */
package com.baijiahulian.pay.sdk.api.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.UrlConstants;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.utils.Logger;
import com.google.gson.Gson;

import com.baijiahulian.common.utils.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ApiUtilsV2 {
    private static final String TAG = ApiUtilsV2.class.getSimpleName();
    /**
     * Built in init; doNetRequest uses it directly, so init must have run before any request.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Main-looper handler; every listener callback and the untrack cleanup are posted through it.
     */
    private static Handler mHandler;
    /**
     * Application context saved by init; the callbacks read their error strings from it rather
     * than from the caller's context.
     */
    private static Context mContext;
    /**
     * Maps each caller Context, held weakly, to its in-flight calls; doNetRequest reuses an
     * existing key found by identity, so one Context sits under at most one key.
     */
    private static Map<WeakReference<Context>, LinkedList<Call>> mRequests = new HashMap<>();

    /**
     * 取消网络请求，context为null时取消全部
     */
    public static void cancel(Context context) {
        if (context == null) {
            cancelAll();
        } else {
            cancelOne(context);
        }
    }

    /**
     * Cancels every tracked call and then empties the map; any exception thrown while iterating is
     * swallowed.
     */
    private static void cancelAll() {
        if (mRequests.size() > 0) {
            try {
                for (LinkedList<Call> calls : mRequests.values()) {
                    for (Call call : calls) {
                        call.cancel();
                    }
                }
                mRequests.clear();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Keys match by identity with their referent, so only the entry for this exact Context
     * instance is removed and its calls cancelled; a key whose referent was collected never
     * matches.
     */
    private static void cancelOne(Context context) {
        try {
            for (WeakReference<Context> weakKey : mRequests.keySet()) {
                if (context == weakKey.get()) {
                    LinkedList<Call> calls = mRequests.remove(weakKey);
                    if (calls != null && calls.size() > 0) {
                        for (Call call : calls) {
                            call.cancel();
                        }
                    }
                    return;//找到一个即可返回
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the main thread via mHandler; drops the call from every entry and removes entries
     * left empty, so a Context with no pending calls loses its slot.
     */
    private static void untrack(final Call call) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<WeakReference<Context>, LinkedList<Call>>> it = mRequests.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<WeakReference<Context>, LinkedList<Call>> entry = it.next();
                    entry.getValue().remove(call);
                    if (entry.getValue().isEmpty()) {
                        it.remove();
                    }
                }
            }
        });
    }

    /**
     * Every request carries these four headers: the user token or an empty string when none is
     * set, the computed signature, an MD5 of the app token, and the app type.
     */
    protected static void checkCommonRequestParams(Request.Builder builder, String sign) {
        if (!TextUtils.isEmpty(BJPayConst.PAY_TOKEN)) {
            builder.addHeader("gsxtoken", BJPayConst.PAY_TOKEN);//userToken
        } else {
            builder.addHeader("gsxtoken", "");//userToken
        }
        builder.addHeader("gsxsign", sign);//签名
        builder.addHeader("gsxthird", StringUtils.md5(BJPayConst.APP_TOKEN));//第三方标识
        builder.addHeader("gsxapptype", String.valueOf(BJPayConst.APP_TYPE));//应用类型
    }

    /**
     * 获取post参数
     */
    public static IHttpParams createHttpParams() {
        // Callers fill the returned params and pass them to doRequest, which adds the common gsx
        // fields before signing.
        return new HttpParams();
    }

    /**
     * Turns the params map into a form-encoded body; null or empty params give an empty body.
     */
    private static RequestBody createParams(IHttpParams params) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        if (params != null && params.getParams() != null && params.getParams().size() > 0) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                paramsBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return paramsBuilder.build();
    }

    /**
     * 内部使用 {@link #doRequest(Context, String, IHttpParams, int,
     * Class, IHttpResponse)}
     */
    public static <Result extends BaseResultModel> void doNetRequest(final Context context, String requestUrl, IHttpParams params, final int type, final Class<Result> tClass, final IHttpResponse<Result> responseListener) {
        // The common fields go into the caller's own params object before signing, so they are
        // covered by the signature and sent in the body; gsxtime is Unix time in seconds.
        params.put("gsxtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("gsxplatform", "android-" + Build.VERSION.SDK_INT);
        params.put("gsxdeviceid", "");//无法获取DeviceId
        params.put("gsxlng", 0);
        params.put("gsxlat", 0);
        // If encodeSign throws NullPointerException for a null params or an empty url, the request
        // is still sent, with an empty gsxsign header.
        String sign = "";
        try {
            sign = encodeSign(requestUrl, BJPayConst.PAY_KEY, BJPayConst.PAY_TOKEN, params);
        } catch (NullPointerException ignored) {
        }

        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);

        checkCommonRequestParams(builder, sign);
        builder.post(createParams(params));
        Request request = builder.build();
        Call call = mOkHttpClient.newCall(request);
        // The callbacks run on OkHttp's worker thread; every result reaches the listener through
        // sendCallbackOnMainThread, and the call is removed from mRequests afterwards.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpResponseError error;
                // An unreachable host, a timeout or a refused connection is reported as code 800
                // with the network error text; any other IOException is reported as 900.
                if (e instanceof UnknownHostException ||
                        e instanceof SocketTimeoutException ||
                        e instanceof ConnectException) {
                    error = new HttpResponseError(800, mContext.getString(R.string.pay_sdk_network_error));
                } else {
                    error = new HttpResponseError(900, mContext.getString(R.string.pay_sdk_unknown_error));
                }
                sendCallbackOnMainThread(false, responseListener, null, error, type);
                untrack(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Tracking is dropped before the body is parsed; parsing and the listener dispatch
                // happen in the private onResponse with this request's type.
                untrack(call);
                ApiUtilsV2.onResponse(mContext, call, response, tClass, responseListener, type);
            }
        });
        // Calls made with a null Context are sent but never tracked, so cancel cannot reach them.
        if (context != null) {
            boolean isContain = false;
            WeakReference<Context> weakContext = new WeakReference<>(context);
            LinkedList<Call> calls = new LinkedList<>();
            // The search is by identity, so repeated requests from one Context append to the same
            // list; when no match is found, the fresh key and list are added.
            for (WeakReference<Context> key : mRequests.keySet()) {//同一Context只能存在一次
                if (context == key.get()) {
                    isContain = true;
                    calls = mRequests.get(key);
                    break;
                }
            }
            if (!isContain) {
                mRequests.put(weakContext, calls);
            }
            calls.add(call);
        }
    }


    public static <Result extends BaseResultModel> void doRequest(Context context, String url, IHttpParams params, int type, Class<Result> tClass, IHttpResponse<Result> responseListener) {
        // tryLogin returns false when no pay token is available; the request is then held (only if
        // a listener is given) and is later sent straight through doNetRequest.
        if (tryLogin(context, url, params, type, tClass, responseListener)) {
            doNetRequest(context, url, params, type, tClass, responseListener);
        }
    }


    /**
     * 按参数名排序拼接参数（含pay_url），与token一起加密后再与key一起加密得到签名
     */
    protected static String encodeSign(String url, String key, String token, IHttpParams params) {
        // A null params, or a url for which StringUtils.isEmpty holds, throws NullPointerException. A null key
        // or token is signed as "".
        Objects.requireNonNull(params, "HttpParams must not be null!");
        if (StringUtils.isEmpty(url)) {
            throw new NullPointerException("Request Url must not be null!");
        }
        if (key == null) key = "";
        if (token == null) token = "";
        if (url.indexOf(UrlConstants.getCurrentPayHost()) >= 0) {
            url = url.substring(url.indexOf(UrlConstants.getCurrentPayHost()) + UrlConstants.getCurrentPayHost().length());
        }
        //拼接 待签名密文部分中的 pay_url
        HashMap<String, Object> tempParams = new HashMap<>(params.getParams());
        tempParams.put("pay_url", url);

        List<String> keyList = new ArrayList<>(tempParams.keySet());
        // String.compareTo orders by UTF-16 code units, so uppercase letters sort before lowercase
        // ones and "a" sorts before "a_b".
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });//按照assic排序
        StringBuilder signBuffer = new StringBuilder();
        String tempStr;
        try {
            for (int i = 0; i < keyList.size(); i++) {
                String keyTemp = keyList.get(i);
                String valueTemp = (String) tempParams.get(keyTemp);
                // Each pair is appended as ",key#value", with the value URL-encoded as UTF-8 and
                // then '+', '*' and '~' rewritten to %20, %2A and %7E; e.g. a="x y" and
                // pay_url="/p" give ",a#x%20y,pay_url#%2Fp".
                signBuffer.append(",").append(keyTemp).append("#").append(URLEncoder.encode(valueTemp, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Guarantees at least one character so that substring(1) below, which drops the leading
        // comma, cannot fail.
        if (signBuffer.length() == 0) {
            signBuffer.append(",");
        }
        //拼接 待签名密文
        tempStr = String.format("token=%s,values=%s", token, signBuffer.substring(1));
        tempStr = StringUtils.md5(tempStr);
        //tempStr 加签名值
        tempStr = String.format("%s,%s", tempStr, key);
        tempStr = StringUtils.md5(tempStr);
        return tempStr;
    }

    /**
     * Sets the shared context, points the url constants at the chosen environment, and builds the
     * client with a logging interceptor. That interceptor logs full bodies when
     * BJPayConst.enableLog is set and logs nothing otherwise.
     */
    public static void init(Context context, BJPayConst.EnvironmentType type) {
        mContext = context;
        UrlConstants.refreshApi(type);
        okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.d(TAG, message);
            }
        });
        httpLoggingInterceptor.setLevel(BJPayConst.enableLog ? okhttp3.logging.HttpLoggingInterceptor.Level.BODY : okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing; the client, handler and context keep the values set by init.
     */
    public static void release() {
    }

    /**
     * onSuccess或onFailure均会回到UI线程
     */
    protected static <Result extends BaseResultModel> void onResponse(Context mContext, Call call, Response response, Class<Result> tClass, IHttpResponse<Result> clientCallback) {
        // Reports to the listener with type 0.
        onResponse(mContext, call, response, tClass, clientCallback, 0);
    }

    /**
     * Outcomes: a non-2xx status reports the HTTP code and message; a null body reports the server
     * error text; a parsed code other than 0 reports that code; code 0 is success; any exception
     * while reading or parsing, including a null parse result, reports 501.
     */
    private static <Result extends BaseResultModel> void onResponse(Context mContext, Call call, Response response, Class<Result> tClass, IHttpResponse<Result> clientCallback, int type) {
        if (!response.isSuccessful()) {//状态码：非200-299
            // Nothing is read from an unsuccessful body, so it is closed here.
            if (response.body() != null) response.body().close();
            sendCallbackOnMainThread(
                    false,
                    clientCallback,
                    null,
                    new HttpResponseError(response.code(),
                            response.message()), type);
            return;
        }
        if (response.body() == null) {
            sendCallbackOnMainThread(
                    false,
                    clientCallback,
                    null,
                    new HttpResponseError(response.code(),
                            mContext.getString(R.string.pay_sdk_server_api_error)), type);
            return;
        }
        try {
            // string() reads the whole body and closes it.
            String bodyStr = response.body().string();
            Result result = new Gson().fromJson(bodyStr, tClass);
            int resultCode = result.code;//判断逻辑对象中的code
            if (resultCode != 0) {
                sendCallbackOnMainThread(
                        false,
                        clientCallback,
                        null,
                        new HttpResponseError(resultCode,
                                mContext.getString(R.string.pay_sdk_server_api_error)), type);
            } else {
                sendCallbackOnMainThread(true, clientCallback, result, null, type);
            }
        } catch (Exception e) {
            sendCallbackOnMainThread(
                    false,
                    clientCallback,
                    null,
                    new HttpResponseError(501,
                            mContext.getString(R.string.pay_sdk_server_api_error)), type);
            return;
        }
    }

    /**
     * A null listener is tolerated. Both branches post to mHandler, so the listener always runs on
     * the main thread, even when this is called from the main thread.
     */
    private static <Result extends BaseResultModel> void sendCallbackOnMainThread(final boolean success, final IHttpResponse<Result> listener, final Result result, final HttpResponseError error, final int type) {
        if (success) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onSuccess(result, type);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFailed(error, type);
                }
            });
        }
    }

    /**
     * Set while a login started by tryLogin is pending; it is cleared only in that login's
     * callbacks, and while it is set new requests are queued instead of starting a second login.
     */
    private static boolean mIsLogining;

    /**
     * Captures the doNetRequest arguments for a later replay; raw types let one queue hold
     * requests with different result classes.
     */
    private static class NetRequest {
        public Context context;
        public String url;
        public IHttpParams params;
        public int param;
        public Class classOfT;
        public IHttpResponse callback;
    }

    /**
     * Filled while no token is available, then drained by the login callback, either by replaying
     * the requests or by failing them.
     */
    private static LinkedList<NetRequest> mHoldRequests = new LinkedList<>();//暂存请求

    public static <Result extends BaseResultModel> boolean tryLogin(final Context context, final String url, final IHttpParams params, final int type, final Class<Result> tClass, final IHttpResponse<Result> iHttpResponse) {
        // The assignment inside the condition copies the cached token into BJPayConst.PAY_TOKEN;
        // the login path runs only when both the static and the cached token are empty.
        if (StringUtils.isEmpty(BJPayConst.PAY_TOKEN) && StringUtils.isEmpty((BJPayConst.PAY_TOKEN = UrlConstants.getCachePayToken()))) {
            if (!mIsLogining) {
                mIsLogining = true;

                if (iHttpResponse != null) {
                    NetRequest request = new NetRequest();
                    request.context = context;
                    request.url = url;
                    request.params = params;
                    request.param = type;
                    request.classOfT = tClass;
                    request.callback = iHttpResponse;
                    mHoldRequests.add(request);
                }

                // On success every held request is replayed in order; on failure each held
                // listener receives the login error with the login's type, not its own request's
                // type.
                AuthApi.login(context, type, new AbsHttpResponse<LoginModel>() {

                    @Override
                    public void onSuccess(LoginModel loginModel, int type) {
                        mIsLogining = false;
                        doHoldingRequest();
                    }

                    @Override
                    public void onFailed(HttpResponseError error, int type) {
                        mIsLogining = false;
                        noticeLoginFail(error, type);
                    }

                    private void doHoldingRequest() {
                        if (mHoldRequests.size() > 0) {
                            for (NetRequest request : mHoldRequests) {
                                // Replays go to doNetRequest, bypassing tryLogin, so a replayed
                                // request is not queued a second time.
                                doNetRequest(request.context, request.url, request.params, request.param, request.classOfT, request.callback);
                            }
                            mHoldRequests.clear();
                        }
                    }

                    private void noticeLoginFail(HttpResponseError error, int type) {
                        if (mHoldRequests.size() > 0) {
                            for (NetRequest request : mHoldRequests) {
                                if (request.callback != null) {
                                    sendCallbackOnMainThread(false, request.callback, null, error, type);
                                }
                            }
                            mHoldRequests.clear();
                        }
                    }
                });
            } else {
                // A login is already pending, so the request only joins the queue.
                if (iHttpResponse != null) {
                    NetRequest request = new NetRequest();
                    request.context = context;
                    request.url = url;
                    request.params = params;
                    request.param = type;
                    request.classOfT = tClass;
                    request.callback = iHttpResponse;
                    mHoldRequests.add(request);
                }
            }
            // False tells doRequest not to send now.
            return false;
        }
        return true;
    }
}
