/*
 * A process-wide network watcher. Every registered listener receives the connection type and state
 * each time connectivity changes. All listeners share one ReactiveNetwork subscription, which the
 * first netWatch call starts on the application context, and release ends it and drops every
 * listener.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.net.NetworkInfo;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.zenberix.wzzbvideoplayer.log.BJLog;

import io.reactivex.disposables.Disposable;

import java.util.HashSet;

/**
 * Describe:网络监听工具类
 */
public class NetWatchUtil {

    /**
     * Because this is a HashSet, adding the same listener twice still gives it one callback per
     * change.
     */
    private HashSet<NetWatchListener> netWatchListeners;
    private Disposable disposableOfNetStatusChange;
    private NetworkInfo.State netState;
    /**
     * Last type and state received, kept as the values passed to listeners.
     */
    private int netType;

    private NetWatchUtil() {
        netWatchListeners = new HashSet<>();
    }

    public static NetWatchUtil getInstance() {
        return NetWatchHolder.instance;
    }

    public void netWatch(Context context, NetWatchListener listener) {
        if (listener == null) return;
        netWatchListeners.add(listener);
        // A subscription is started only when none is active. Later calls just add their listener,
        // and it receives the next change.
        if (disposableOfNetStatusChange == null || disposableOfNetStatusChange.isDisposed()) {
            // The application context is used, so the long-lived subscription does not hold the
            // caller's Activity.
            disposableOfNetStatusChange = ReactiveNetwork.observeNetworkConnectivity(context.getApplicationContext())
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            netInfo -> {
                                // Null connectivity events are skipped, and listeners are not
                                // called for them.
                                if (netInfo != null) {
                                    netType = netInfo.type();
                                    netState = netInfo.state();
                                    BJLog.e(netType + "");
                                    BJLog.e(netState + "");
                                    // Listeners are called on the main thread, because the
                                    // subscription observes on mainThread.
                                    for (NetWatchListener listener1 : netWatchListeners) {
                                        listener1.onNetChange(netType, netState);
                                    }
                                }
                            },
                            Throwable::printStackTrace);
        }
    }

    /**
     * 注意添加了回调以后，一定要release，否则可能造成内存泄露，
     * 如果回调是匿名内部类的话，引用计数不为0，那么引用它的类也不能回收
     */
    public void release() {
        RxUtils.unSubscribe(disposableOfNetStatusChange);
        netWatchListeners.clear();
    }

    public interface NetWatchListener {
        void onNetChange(int type, NetworkInfo.State state);
    }

    /**
     * 利用类加载机制创建单例，获取时不需要加锁。
     */
    public final static class NetWatchHolder {
        /**
         * Created when the holder class is first loaded, that is on the first getInstance call.
         */
        public static NetWatchUtil instance = new NetWatchUtil();
    }
}
