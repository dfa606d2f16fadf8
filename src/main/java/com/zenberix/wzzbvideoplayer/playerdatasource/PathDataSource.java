/*
 * Plays a video addressed by a path or URL, optionally replacing it with a URL fetched from the
 * server. The six-argument constructor keeps the request parameters and a PlayerDataLoader;
 * retry() then requests download info, picks a playback video, stores its URL as path and signals
 * readiness or failure through the listener. The other two constructors mark the source as
 * path-only, so retry() does nothing and the given path is used as is. make() only builds the
 * single-UNKNOWN definition list and never fetches.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import android.text.TextUtils;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.zenberix.wzzbvideoplayer.util.PlayerDataLoader;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DATA SOURCE
 */
public class PathDataSource implements DataSource {
    private String entityNumber;
    private String entityType;
    private String encrypted;
    private String partnerId;
    private String sign;
    private String signal;
    private String path;
    private PlayerDataLoader dataLoader;
    private Disposable disposableOfGetDownLoadInfo;
    /**
     * True for the one- and two-argument constructors; retry() returns early while it is set,
     * which also keeps it from touching dataLoader, left null by the two-argument constructor.
     */
    private boolean isOnlyPath;

    private OnDataSourceStateChangeListener onDataSourceReadyListener;

    /**
     * Null until make() is called, after which each make() replaces it with a fresh one-element
     * list.
     */
    private List<VideoDefinition> definitions;

    public String getSignal() {
        if (!TextUtils.isEmpty(signal)) {
            return signal;
        } else {
            // a local file path looks for the signal file next to the video
            if (!TextUtils.isEmpty(getUrl()) && getUrl().startsWith("/")) {
                // For example, a path of /sdcard/v/a.mp4 with no signal set gives
                // /sdcard/v/all.json; a path not starting with / and no signal give an empty
                // string.
                return new File(getUrl()).getParent() + File.separator + "all.json";
            }
        }
        return "";
    }


    public PathDataSource(String path, String entityNumber, String entityType, String encrypted, String partnerId, String sign) {
        this.path = path;
        this.entityNumber = entityNumber;
        this.entityType = entityType;
        this.encrypted = encrypted;
        this.partnerId = partnerId;
        this.sign = sign;
        dataLoader = new PlayerDataLoader();
        isOnlyPath = false;
    }

    public PathDataSource(String path, String signalUrl) {
        this.path = path;
        this.signal = signalUrl;
        this.isOnlyPath = true;
    }

    public PathDataSource(String path) {
        // Delegates so dataLoader is created, then overrides the false isOnlyPath set by that
        // constructor.
        this(path, "", "", "", "", "");
        this.isOnlyPath = true;
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {
        customParams.signal = getSignal();
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return VideoDefinition.UNKNOWN;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return definitions;
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public String getVideoCdn() {
        return null;
    }

    @Override
    public void make() {
        definitions = new ArrayList<>();
        definitions.add(VideoDefinition.UNKNOWN);
    }

    @Override
    public void release() {
        // Disposes any pending download-info request started by retry().
        LPRxUtils.unSubscribe(disposableOfGetDownLoadInfo);
    }

    @Override
    public boolean switchCDN() {
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition videoDefinition) {
        return false;
    }

    @Override
    public boolean isDirectStreaming() {
        return true;
    }

    @Override
    public void retry() {
        if (isOnlyPath) return;
        // Drops any request still pending so only the latest retry can update path or call the
        // listener.
        LPRxUtils.unSubscribe(disposableOfGetDownLoadInfo);
        disposableOfGetDownLoadInfo = dataLoader.getDownloadInfo(entityNumber, entityType, sign, partnerId, encrypted)
                .subscribeWith(new OkResSubscribe<OldVideoInfo>()
                {
                    @Override
                    public void onSuccess(OldVideoInfo data) {
                        if (data != null
                                && data.inClass != null
                                && data.inClass.playbackVideos != null
                                && data.inClass.playbackVideos.length > 0
                                ) {
                            // pick the narrowest video
                            Arrays.sort(data.inClass.playbackVideos, (o1, o2) -> o1.width - o2.width);
                            // Sorted ascending by width, so widths 1280, 640 and 960 give the
                            // 640-wide video's URL.
                            path = data.inClass.playbackVideos[0].url;
                        }
                        // Readiness is reported even when the response has no playback videos;
                        // path then keeps its earlier value.
                        if (onDataSourceReadyListener != null) {
                            onDataSourceReadyListener.onDataSourceMakeReady();
                        }
                    }

                    @Override
                    public void onFailed(long errorCode, String reason) {

                    }

                    @Override
                    protected void onFailed(boolean httpSuccess, long errorCode, String reason) {
                        super.onFailed(httpSuccess, errorCode, reason);
                        // Failures are forwarded from this three-argument variant after the base
                        // class handles them; the two-argument variant above adds nothing.
                        if (onDataSourceReadyListener != null)
                            onDataSourceReadyListener
                                    .onDataSourceMakeFailed(httpSuccess, errorCode, reason);
                    }
                });
    }

    @Override
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener l) {
        this.onDataSourceReadyListener = l;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {

    }

}
