/*
 * Builds and holds one configured OkHttpClient. NetworkClientBuilder collects the settings, and
 * the NetworkClient constructor copies them into fields and applies them to an
 * OkHttpClient.Builder in a fixed order: disk cache and cookie jar, TLS, the logging and monitor
 * interceptors, clamped timeouts, DNS, user interceptors, then proxy. When a cache directory is
 * given, cookies are saved per host in a DiskCache as serialized lists, so they are still there
 * after the app restarts. newBuilder turns the stored fields back into a builder, so a variant
 * client can be made from an existing one. Requests go through newCall or getClient on the single
 * built client.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Dns;
import okhttp3.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.networkv2.cookie.NetworkApi;

/**
 * 网络框架的底层实现，基于 OkHttp
 */
public class NetworkClient {

    /*
    Properties
     */

    private File cacheDir;
    private boolean httpLogging;
    private boolean debugEnabled;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private NetworkApi cachePolicy;

    private List<Interceptor> interceptors;

    private List<Interceptor> networkInterceptors;

    /**
     * Built once in the constructor and never replaced, so every call made through newCall shares
     * its connection pool, cache and cookie jar.
     */
    private OkHttpClient okHttpClient;
    /**
     * May be null when no listener was set; it is passed as is to the logging and monitor
     * interceptors.
     */
    private ReportDispatcher errorHandler;

    private boolean trustAll = false;
    private Proxy proxy;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    /**
     * Null when no cache directory was given, in which case no cookie jar is installed at all. It
     * is also null when opening the disk cache failed, and the jar then loads and stores nothing.
     */
    private DiskCache cookieCache;

    public NetworkClient(NetworkClientBuilder builder) {
        cacheDir = builder.cacheDir;
        httpLogging = builder.httpLogging;
        debugEnabled = builder.debugEnabled;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        cachePolicy = builder.cachePolicy;
        interceptors = builder.interceptors;
        networkInterceptors = builder.networkInterceptors;
        errorHandler = builder.errorHandler;

        trustAll = builder.trustAll;
        proxy = builder.proxy;
        hostnameVerifier = builder.hostnameVerifier;
        sslSocketFactory = builder.sslSocketFactory;
        trustManager = builder.trustManager;

        // Order matters here: application interceptors run in the order they are added, so the
        // logging interceptor, added first, wraps the monitor and every user interceptor.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        configureCache(okHttpBuilder, builder.cacheDir);
        configureTrust(okHttpBuilder, builder);
        addHttpLoggingInterceptor(okHttpBuilder, builder.httpLogging, errorHandler);
        addDebugInterceptor(okHttpBuilder, builder.debugEnabled, errorHandler);
        // Timeouts are in seconds with a floor of 10: the builder's default of 0 becomes 10, 30
        // stays 30, and negative values also become 10.
        okHttpBuilder.connectTimeout(Math.max(10, builder.connectTimeout), TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(Math.max(10, builder.readTimeout), TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(Math.max(10, builder.writeTimeout), TimeUnit.SECONDS);
        // Installs cachePolicy as OkHttp's Dns when it is non-null; a null keeps OkHttp's default
        // resolver.
        configureCookieJar(okHttpBuilder, builder.cachePolicy);
        addInterceptors(okHttpBuilder, builder.interceptors, builder.networkInterceptors);
        // Without a proxy, OkHttp keeps its own proxy selection.
        if (builder.proxy != null) {
            okHttpBuilder.proxy(builder.proxy);
        }
        okHttpClient = okHttpBuilder.build();
    }

    /**
     * Builds a socket factory from an SSLContext whose only trust manager is the given one. No key
     * managers are passed, so no client certificate is offered, and the context gets a fresh
     * SecureRandom.
     */
    private SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslc = SSLContext.getInstance("SSL");
        sslc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        return sslc.getSocketFactory();
    }

    /**
     * Without a cache directory, neither the HTTP response cache nor the cookie jar is installed,
     * so OkHttp then keeps no cookies between requests.
     */
    private void configureCache(OkHttpClient.Builder okHttpBuilder, File cacheDir) {
        if (cacheDir == null) return;

        // 配置 OKHttp 的缓存，代表网络请求的部分静态资源会完全交给 OKHttp 进行缓存
        int maxCacheSize = 100 * 1024 * 1024; // 100 MiB
        // The response cache files live directly in cacheDir, next to the cookies/ subdirectory
        // opened below.
        okhttp3.Cache cache = new okhttp3.Cache(cacheDir, maxCacheSize);
        okHttpBuilder.cache(cache);

        // 以文件的形式对网络 Cookie 进行缓存，并包装成 CookieJar，
        // 实现了 App 重启后依旧能读入上一次会话生成的 Cookie 信息
        try {
            // Cookies get their own 50 MiB DiskCache under cacheDir/cookies. If opening throws,
            // cookieCache becomes null and the jar below quietly does nothing.
            File cookieDir = new File(cacheDir, "cookies/");
            int appVersion = 1;
            cookieCache = DiskCache.open(cookieDir, appVersion,50 * 1024 * 1024); // 50 MiB
        } catch (IOException e) {
            e.printStackTrace();
            cookieCache = null;
        }

        // The jar reads the cookieCache field on each call instead of capturing it. Both methods
        // key entries by host, so cookies for two subdomains of one site are stored apart.
        okhttp3.CookieJar cookieJar = new okhttp3.CookieJar() {
            @Override
            public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
                try {
                    // 读入最近一次会话缓存的 Cookie 信息
                    if (cookieCache == null) {
                        return Collections.emptyList();
                    }
                    // Entries are keyed by url.host().toString(). saveFromResponse builds the same
                    // key, so both sides must keep deriving it the same way.
                    InputStream cookiesStream = cookieCache.get(url.host().toString());
                    // A host that was never saved has no entry and yields an empty list.
                    if (cookiesStream == null) {
                        return Collections.emptyList();
                    }
                    // Each entry is one serialized ArrayList of SerializableRequest wrappers; each
                    // wrapper is unwrapped back to an okhttp3.Cookie, keeping the stored order.
                    ObjectInputStream objectInputStream = null;
                    try {
                        objectInputStream = new ObjectInputStream(cookiesStream);
                        ArrayList<SerializableRequest> list = (ArrayList<SerializableRequest>) objectInputStream.readObject();
                        ArrayList<okhttp3.Cookie> cookies = new ArrayList<>(list.size());
                        for (SerializableRequest wrapper : list) {
                            cookies.add(wrapper.getCookie());
                        }
                        return cookies;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        okhttp3.internal.Util.closeQuietly(objectInputStream);
                        okhttp3.internal.Util.closeQuietly(cookiesStream);
                    }
                    // Reached only after a read or deserialization failure; the failure is logged
                    // and treated as having no cookies.
                    return Collections.emptyList();
                } catch (Exception e) {
                    // Any other exception from the cache or the streams is rethrown unchanged and
                    // unwrapped, even though the CookieJar method declares no checked exceptions.
                    throw NetworkClient.<RuntimeException>sneakyThrow(e);
                }
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
                try {
                    // 将本次网络会话产生的 Cookie 信息转换为文件流的形式，写入缓存
                    if (cookieCache == null) return;
                    // Null or empty lists return early, so a response without cookies leaves the
                    // stored entry untouched.
                    if (cookies == null) return;
                    if (cookies.size() == 0) return;
                    String urlString = url.host().toString();
                    // The stored cookies are loaded before the delete, because the entry is
                    // rewritten whole and the old cookies are needed for the merge.
                    List<okhttp3.Cookie> stored = loadForRequest(url);
                    cookieCache.delete(urlString);
                    ArrayList<SerializableRequest> list = new ArrayList<>(cookies.size());
                    // Merge: an old cookie is dropped when a new one matches it on name, domain
                    // and path. The old cookies that are kept stay in order, and all new ones
                    // follow. Example: stored [a, b] and response [b', c], where b' matches b,
                    // gives [a, b', c].
                    for (okhttp3.Cookie old : stored) {
                        boolean replaced = false;
                        for (okhttp3.Cookie cookie : cookies) {
                            if (cookie.name().equals(old.name()) && cookie.domain().equals(old.domain())
                                    && cookie.path().equals(old.path())) {
                                replaced = true;
                                break;
                            }
                        }
                        if (!replaced) {
                            list.add(new SerializableRequest(old));
                        }
                    }
                    for (okhttp3.Cookie cookie : cookies) {
                        list.add(new SerializableRequest(cookie));
                    }
                    // The list is serialized fully in memory first and then handed to the cache as
                    // a single stream.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream outStream = null;
                    try {
                        outStream = new ObjectOutputStream(bos);
                        outStream.writeObject(list);
                    } catch (IOException e) {
                        // 序列化失败时忽略
                    } finally {
                        okhttp3.internal.Util.closeQuietly(outStream);
                    }
                    ByteArrayInputStream bis = null;
                    try {
                        bis = new ByteArrayInputStream(bos.toByteArray());
                        okhttp3.internal.Util.closeQuietly(bos);
                        // Errors from put are swallowed. Because the entry was already deleted
                        // above, the host then has no stored cookies until the next successful
                        // save.
                        cookieCache.put(urlString, bis);
                    } catch (Exception e) {
                        //TODO 需要提供下日志输出
                    } finally {
                        okhttp3.internal.Util.closeQuietly(bis);
                    }
                } catch (Exception e) {
                    // As in loadForRequest, any other failure, such as one from delete, escapes
                    // unwrapped.
                    throw NetworkClient.<RuntimeException>sneakyThrow(e);
                }
            }
        };
        okHttpBuilder.cookieJar(cookieJar);

    }

    // 将未声明的受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // At the call sites T is inferred as RuntimeException, so the compiler accepts a checked
        // exception without a throws clause. The cast is erased at run time, so the original
        // throwable propagates as is. The RuntimeException return type only lets callers write
        // throw before the call, so the compiler sees that branch end.
        throw (T) throwable;
    }

    /**
     * With trustAll set, the builder's hostnameVerifier, sslSocketFactory and trustManager are all
     * ignored. Otherwise a custom socket factory is applied only when both it and its trust
     * manager are given, and a verifier may be set on its own.
     */
    private void configureTrust(OkHttpClient.Builder okHttpBuilder, NetworkClientBuilder builder) {
        if (builder.trustAll) {
            try {
                // If no X509 trust manager is found or building the context fails, nothing is set
                // and OkHttp's default TLS setup stays in place.
                X509TrustManager trustManager = createTrustAllManager();
                if (trustManager != null) {
                    SSLSocketFactory sslSocketFactory = createSslSocketFactory(trustManager);
                    okHttpBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } else {
            if (builder.hostnameVerifier != null) {
                okHttpBuilder.hostnameVerifier(builder.hostnameVerifier);
            }
            if (builder.sslSocketFactory != null && builder.trustManager != null) {
                okHttpBuilder.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
            }
        }
    }

    private void configureCookieJar(OkHttpClient.Builder okHttpBuilder, Dns cookieJar) {
        if (cookieJar != null) {
            okHttpBuilder.dns(cookieJar);
        }
    }

    /**
     * Application interceptors go after the logging and monitor ones added earlier. Network
     * interceptors run only for requests that reach the network, not for responses served from the
     * cache.
     */
    private void addInterceptors(OkHttpClient.Builder okHttpBuilder, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                okHttpBuilder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null && networkInterceptors.size() > 0) {
            for (Interceptor interceptor : networkInterceptors) {
                okHttpBuilder.addNetworkInterceptor(interceptor);
            }
        }
    }

    /**
     * The logging interceptor is always added; with logging off it runs at level NONE instead of
     * being left out.
     */
    private void addHttpLoggingInterceptor(OkHttpClient.Builder okHttpBuilder, boolean httpLogging, ReportDispatcher errorHandler) {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(errorHandler);
        loggingInterceptor.setLevel(httpLogging ? LoggingInterceptor.Level2.BODY : LoggingInterceptor.Level2.NONE);
        okHttpBuilder.addInterceptor(loggingInterceptor);
    }

    /**
     * The monitor is added only when debugging is on, and it runs inside the logging interceptor.
     */
    private void addDebugInterceptor(OkHttpClient.Builder okHttpBuilder, boolean debugEnabled, ReportDispatcher errorHandler) {
        if (debugEnabled) {
            MonitorInterceptor debugInterceptor = new MonitorInterceptor(errorHandler);
            okHttpBuilder.addInterceptor(debugInterceptor);
        }
    }

    /**
     * Returns the platform's default X509 trust manager, because initializing the factory with a
     * null KeyStore uses the system trust store. Returns null if the factory fails or offers no
     * X509TrustManager.
     */
    private X509TrustManager createTrustAllManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return trustManager;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * The new builder shares this client's error handler, proxy, TLS objects and cache directory.
     * It gets copies of the interceptor lists, so adding interceptors to it leaves this client's
     * lists unchanged.
     */
    public NetworkClientBuilder newBuilder() {
        return new NetworkClientBuilder(this);
    }

    /**
     * Each call is a new okhttp3.Call that the caller must execute or enqueue.
     */
    public okhttp3.Call newCall(Request request) {
        return okHttpClient.newCall(request);
    }

    /**
     * Fields left unset keep Java defaults: timeouts of 0 (clamped to 10 s at build), no cache, no
     * interceptors and trustAll false.
     */
    public static class NetworkClientBuilder {

        private File cacheDir = null;
        private boolean httpLogging = false;
        private boolean debugEnabled = false;
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;
        private NetworkApi cachePolicy = null;

        private List<Interceptor> interceptors;

        private List<Interceptor> networkInterceptors;

        private ReportDispatcher errorHandler;
        private boolean trustAll;
        private Proxy proxy;
        private HostnameVerifier hostnameVerifier;
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;

        public NetworkClientBuilder() {
        }

        public NetworkClientBuilder(NetworkClient networkClient) {
            this.httpLogging = networkClient.httpLogging;
            this.debugEnabled = networkClient.debugEnabled;
            this.cacheDir = networkClient.cacheDir;
            this.cachePolicy = networkClient.cachePolicy;
            this.connectTimeout = networkClient.connectTimeout;
            this.readTimeout = networkClient.readTimeout;
            this.writeTimeout = networkClient.writeTimeout;
            this.errorHandler = networkClient.errorHandler;
            this.trustAll = networkClient.trustAll;
            this.proxy = networkClient.proxy;
            this.hostnameVerifier = networkClient.hostnameVerifier;
            this.sslSocketFactory = networkClient.sslSocketFactory;
            this.trustManager = networkClient.trustManager;
            this.interceptors = networkClient.interceptors == null ? null : new ArrayList<>(networkClient.interceptors);
            this.networkInterceptors = networkClient.networkInterceptors == null ? null : new ArrayList<>(networkClient.networkInterceptors);
        }


        public NetworkClientBuilder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public NetworkClientBuilder setHttpLogging(boolean httpLogging) {
            this.httpLogging = httpLogging;
            return this;
        }

        public NetworkClientBuilder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public NetworkClientBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public NetworkClientBuilder setTrustAll(boolean trustAll) {
            this.trustAll = trustAll;
            return this;
        }

        public NetworkClientBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public NetworkClientBuilder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * A null policy is rejected with IllegalArgumentException, so once a policy is set it
         * cannot be cleared on this builder.
         */
        public NetworkClientBuilder setCachePolicy(NetworkApi cachePolicy) {
            checkNotNull(cachePolicy);
            this.cachePolicy = cachePolicy;
            return this;
        }

        /**
         * A null listener is ignored and any handler set before is kept; a non-null one is wrapped
         * in a new ReportDispatcher on each call.
         */
        public NetworkClientBuilder setErrorHandler(ReportListener errorHandler) {
            if (errorHandler != null) {
                this.errorHandler = new ReportDispatcher(errorHandler);
            }
            return this;
        }

        /**
         * Interceptors keep the order they were added in, and duplicates are allowed. The list is
         * created on first use, so a builder with none passes null on.
         */
        public NetworkClientBuilder addInterceptor(Interceptor interceptor) {
            checkNotNull(interceptor);
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        public NetworkClientBuilder addNetworkInterceptor(Interceptor interceptor) {
            checkNotNull(interceptor);
            if (networkInterceptors == null) {
                networkInterceptors = new ArrayList<>();
            }
            networkInterceptors.add(interceptor);
            return this;
        }

        /**
         * The client keeps references to this builder's existing interceptor lists. Interceptors
         * added here after build then show up in that client's newBuilder copies, but never in its
         * already built OkHttpClient.
         */
        public NetworkClient build() {
            return new NetworkClient(this);
        }

        @Deprecated
        public NetworkClientBuilder setLegacyFlag(boolean legacyFlag) {
            return this;
        }

        private void checkNotNull(Object object) {
            if (object == null) {
                throw new IllegalArgumentException();
            }
        }
    }
}
