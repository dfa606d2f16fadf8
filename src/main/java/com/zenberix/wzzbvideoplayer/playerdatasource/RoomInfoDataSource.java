/*
 * Resolves a room's playback info from the server and exposes its definitions and CDN addresses to
 * the player. make() starts an asynchronous request; on success the response is stored and
 * disposeData turns its play-info fields into play items, chooses the current item and definition,
 * builds the path and reports readiness, while a failure is passed to the listener. switchCDN and
 * switchDefinition then move between CDN entries and play items of that response. fillCustomInfo
 * and getUrl rely on a response having arrived, and getUrl decodes the stored enc_url with
 * Utils.decodeUrl.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.PBRoomData;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.zenberix.wzzbvideoplayer.util.PlayerDataLoader;
import com.zenberix.wzzbvideoplayer.util.Utils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * RoomInfoDataSource  type data source
 */

public class RoomInfoDataSource implements DataSource {
    private String sign;
    private String partnerId;
    private String classId;
    private String userNumber;
    private String timestamp;
    private String expiresIn;
    private String isEncrypted;
    /**
     * Null until the first successful response; afterwards holds one item per definition present
     * in it, in order 1080P, 720P, SHD, HD, SD.
     */
    private List<PlayItem> playItems;
    private Iterable<VideoDefinition> preferredDefinitions;

    private String sessionId;
    private String subRoomId;
    private PBRoomData mPBRoomData;
    /**
     * Index into currentItem.cdnList. switchDefinition keeps the index reached by switchCDN when
     * the new item has that entry, and otherwise resets it to 0.
     */
    private int cdnIndex;
    private PlayerDataLoader dataLoader;
    private Disposable disposableOfGetVideoInfo;
    private List<VideoDefinition> definitions = new ArrayList<>();
    /**
     * UNKNOWN until a response arrives with at least one item.
     */
    private VideoDefinition currentDefinition = VideoDefinition.UNKNOWN;
    private String path;
    private PlayItem currentItem;

    private OnDataSourceStateChangeListener onDataSourceReadyListener;

    public RoomInfoDataSource(String sign,
                              String partnerId,
                              String classId,
                              String userNumber,
                              String timestamp,
                              String expiresIn,
                              String isEncrypted,
                              String sessionId, String subRoomId) {
        this.sign = sign;
        this.partnerId = partnerId;
        this.classId = classId;
        this.userNumber = userNumber;
        this.timestamp = timestamp;
        this.expiresIn = expiresIn;
        this.isEncrypted = isEncrypted;
        this.sessionId = sessionId;
        this.subRoomId = subRoomId;
        dataLoader = new PlayerDataLoader();
    }

    private void disposeData() {
        // Rebuilt on every response; cdnIndex is not reset here, so an index reached by earlier
        // switchCDN calls carries over to the new current item.
        playItems = new ArrayList<>();
        definitions.clear();
        // Without room data or play info nothing else runs: playItems stays empty, the previous
        // current item is kept and the listener is not called.
        if (mPBRoomData != null && mPBRoomData.playInfo != null) {
            PlayItem playItem;
            VideoDefinition definition;
            if ((playItem = mPBRoomData.playInfo._1080P) != null) {
                definition = VideoDefinition._1080P;
                // Each item is tagged with its definition so switchDefinition and the preference
                // match below can find it by definition.
                playItem.definition = definition;
                playItems.add(playItem);
                definitions.add(definition);
            }
            if ((playItem = mPBRoomData.playInfo._720P) != null) {
                definition = VideoDefinition._720P;
                playItem.definition = definition;
                playItems.add(playItem);
                definitions.add(definition);
            }
            if ((playItem = mPBRoomData.playInfo.SHD) != null) {
                definition = VideoDefinition.SHD;
                playItem.definition = definition;
                playItems.add(playItem);
                definitions.add(definition);
            }
            if ((playItem = mPBRoomData.playInfo.HD) != null) {
                definition = VideoDefinition.HD;
                playItem.definition = definition;
                playItems.add(playItem);
                definitions.add(definition);
            }
            if ((playItem = mPBRoomData.playInfo.SD) != null) {
                definition = VideoDefinition.SD;
                playItem.definition = definition;
                playItems.add(playItem);
                definitions.add(definition);
            }


            // Default is the first item added, following the 1080P to SD order above.
            currentItem = playItems.size() > 0 ? playItems.get(0) : null;
            currentDefinition = currentItem != null ? currentItem.definition : VideoDefinition.UNKNOWN;
            // the first preferred definition that is available wins
            if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
                // For example, with items for 720P and SD and preferences [HD, SD, _720P], HD is
                // skipped and SD is chosen even though 720P comes first in playItems.
                for (VideoDefinition videoDefinition : preferredDefinitions) {
                    PlayItem temp = null;
                    for (PlayItem item : playItems) {
                        if (item.definition == videoDefinition) {
                            temp = item;
                        }
                    }
                    if (temp != null) {
                        currentDefinition = videoDefinition;
                        currentItem = temp;
                        break;
                    }
                }
            }
            // Path is built only after the item is final so it reflects the chosen definition; the
            // listener then sees a ready URL.
            makPath();
            if (onDataSourceReadyListener != null)
                onDataSourceReadyListener.onDataSourceMakeReady();
        }
    }

    private void makPath() {
        // An empty path means no item was available; otherwise it is the encoded URL of the
        // current item's entry at cdnIndex.
        path = currentItem == null ? "" : currentItem.cdnList[cdnIndex].enc_url;
    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {
        // Reads mPBRoomData and its signal field directly, so this must follow a successful make()
        // response.
        customParams.videoId = String.valueOf(mPBRoomData.videoId);
        customParams.groupId = mPBRoomData.group;
        customParams.snapshotIndex = mPBRoomData.snapshotIndex;
        customParams.snapshotPrefix = mPBRoomData.snapshotPrefix;
        customParams.signal = mPBRoomData.signal.all.url;
        // Uses the same cdnIndex entry as the path, so the reported CDN matches the URL being
        // played.
        customParams.cdn = getVideoCdn();
        customParams.videoSize = currentItem != null ? currentItem.size : 0;
    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return currentDefinition;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return definitions;
    }

    @Override
    public String getUrl() {
        return Utils.decodeUrl(path);
    }

    @Override
    public String getVideoCdn() {
        return currentItem != null ? currentItem.cdnList[cdnIndex].cdn : "";
    }

    @Override
    public void make() {
        // Returns immediately; results arrive through onSuccess or the three-argument onFailed,
        // and release() disposes this request.
        disposableOfGetVideoInfo = dataLoader.getPlaybackInfo(sign, partnerId, classId, userNumber, timestamp, expiresIn, isEncrypted, sessionId, subRoomId)
                .subscribeWith(new OkResSubscribe<PBRoomData>() {
                    @Override
                    public void onSuccess(PBRoomData data) {
                        mPBRoomData = data;
                        disposeData();
                    }

                    @Override
                    protected void onFailed(boolean httpSuccess, long errorCode, String reason) {
                        super.onFailed(httpSuccess, errorCode, reason);
                        if (onDataSourceReadyListener != null) {
                            onDataSourceReadyListener.onDataSourceMakeFailed(httpSuccess, errorCode, reason);
                        }
                    }

                    @Override
                    public void onFailed(long errorCode, String reason) {

                    }
                });
    }


    @Override
    public void release() {
        // Disposes the pending playback-info request so its callbacks stop.
        LPRxUtils.unSubscribe(disposableOfGetVideoInfo);
    }


    @Override
    public boolean switchCDN() {
        if (currentItem != null && currentItem.cdnList != null) {
            // With three CDN entries, calls move the index 0 to 1 and 1 to 2 and return true; at 2
            // the call returns false and the path stays.
            if (cdnIndex < currentItem.cdnList.length - 1) {
                cdnIndex += 1;
                makPath();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition videoDefinition) {
        // Needs playItems from a successful response; a definition not among them returns false
        // and leaves item, definition and path unchanged.
        for (PlayItem item : playItems
        ) {
            if (item.definition == videoDefinition) {
                currentItem = item;
                currentDefinition = videoDefinition;
                if (cdnIndex >= item.cdnList.length) cdnIndex = 0;
                makPath();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDirectStreaming() {
        return true;
    }

    @Override
    public void retry() {

    }


    @Override
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener l) {
        this.onDataSourceReadyListener = l;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }
}
