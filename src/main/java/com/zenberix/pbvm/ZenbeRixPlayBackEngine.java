/*
 * A process-wide engine holds the list of video entries and one shared player, and its load method
 * picks the entry to play and hands it to the player through one of several setup routes. The call
 * order is: setApplication builds the player, then one of setDataSet, setParams,
 * setChaptersParams, resetChapterParams or resetHKParams fills the list, then load runs. load uses
 * player without a null check. For direct-link entries that still need data, getDownloadInfo posts
 * a request and, when the answer arrives, writes the converted video items into matching entries
 * before setting up the player. For downloaded entries, load looks up the download task and passes
 * the matching session to the player.
 */
package com.zenberix.pbvm;

import android.app.Application;
import android.text.TextUtils;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.request.PostRequest;
import com.zenberix.log.ZenbeRixFileLogger;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.PathParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.wzzbvideoplayer.util.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenbeRixPlayBackEngine {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ZenbeRixPlayBackEngine INSTANCE;

    /**
     * Chapter groups used by getGroupIndex and getChildIndex to locate an entity. They are also
     * flattened into items by setChaptersParams and resetChapterParams.
     */
    private List<IChapterModel> chaptersParams;

    /**
     * Flat list that load searches for the entry to play. The download callback and the cache
     * branch write results back into it. When it is null, load does nothing.
     */
    private List<IVideoInfoParams> items;

    /**
     * Source list that resetHKParams copies already-fetched direct items from. setDataSet and
     * setParams point it at the same list object as items.
     */
    private List<IVideoInfoParams> cacheParams;

    /**
     * Built once in setApplication; later calls keep the existing player.
     */
    private ZenbeRixVideoPlayer player;

    /**
     * Read only when setApplication builds the player; once a player exists,
     * setSupportBackgroundAudio forwards straight to it instead.
     */
    private boolean isSupportBackgroundAudio = false;

    private ZenbeRixPlayBackEngine() {
        // Stamps a timing step at construction, so it marks the first getInstance call.
        PlayerStatisticsHelper.saveStep("step13", System.currentTimeMillis());
    }

    /**
     * Starts a fresh statistics sequence: earlier steps are cleared and step0 is stamped, so
     * timings for this entry count from load.
     */
    private void enterRoomReportStart() {
        PlayerStatisticsHelper.isFirstReport = true;
        PlayerStatisticsHelper.clearStep();
        PlayerStatisticsHelper.saveStep("step0", System.currentTimeMillis());
    }

    /**
     * Posts the entity fields to the web host chosen by the current player environment and
     * converts the reply to OldVideoInfo. Only the success and three-argument failure callbacks
     * report back to the player.
     */
    private void getDownloadInfo(final String entityNumber, String entityType, String isEncrypted,
            String partnerId, String sign) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", entityNumber);
        params.put("entity_type", entityType);
        params.put("is_encrypted", isEncrypted);
        params.put("partner_id", partnerId);
        params.put("sign", sign);

        // The emptiness check keeps a null flag from reaching equals. Any value other than exactly
        // "1" leaves ev out.
        if (!TextUtils.isEmpty(isEncrypted) && isEncrypted.equals("1")) {
            params.put("ev", "1"); // 加密标志 1表示数据加密
        }

        ((PostRequest) ((PostRequest) OkCore.post(
                HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + "/web/playback/getDownloadInfoV2")
                .param(params))
                .converter(new JsonConvert<>(OldVideoInfo.class)))
                .execute(new OkResSubscribe<OldVideoInfo>() {
                    @Override
                    public void onSuccess(OldVideoInfo dataWrapper) {

                        // entityNumber is fixed when the request is sent, but items is read when
                        // the reply arrives. If the list was replaced in between, the new list is
                        // searched. Matching entries are cast to HKDirectInfoParams.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getVideoInfoParams()
                                    .getEntityNumber()
                                    .equals(entityNumber)) {
                                ((HKDirectInfoParams) items.get(i).getVideoInfoParams()).inClass =
                                        DataUtil.convertToNewVideoItem(dataWrapper.inClass,
                                                items.get(i)
                                                        .getVideoInfoParams());
                                ((HKDirectInfoParams) items.get(i).getVideoInfoParams()).postClass =
                                        DataUtil.convertToNewVideoItem(dataWrapper.postClass,
                                                items.get(i)
                                                        .getVideoInfoParams());
                                ((HKDirectInfoParams) items.get(i).getVideoInfoParams()).preClass =
                                        DataUtil.convertToNewVideoItem(dataWrapper.preClass,
                                                items.get(i)
                                                        .getVideoInfoParams());
                                // Setup runs inside the loop for each matching entry, so duplicate
                                // entity numbers set the player up several times and the last
                                // match wins.
                                player.setupWithDirectVideoItem(
                                        ((HKDirectInfoParams) items.get(i).getVideoInfoParams())
                                                .getCurrentItem());
                            }
                        }

                        // Reached after the whole loop, even when no entry matched.
                        player.getDownloadInfoSuccess(); // 最后再回调给使用方
                    }

                    @Override
                    protected void onFailed(boolean isExecuteRequest, long code,
                            String errorMsg) {
                        super.onFailed(isExecuteRequest, code, errorMsg);
                        // Forwards the failure details so the player's user learns the request did
                        // not produce video items.
                        player.getDownloadInfoFailed(isExecuteRequest, code, errorMsg);
                    }

                    @Override
                    public void onFailed(long code, String errorMsg) {

                    }
                });
    }

    /**
     * First call creates the engine, which also stamps step13; every later call returns that same
     * engine.
     */
    public static ZenbeRixPlayBackEngine getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ZenbeRixPlayBackEngine();
        }
        return INSTANCE;
    }

    public List<IChapterModel> getChaptersParams() {
        return chaptersParams;
    }

    /**
     * Scans chapters in order and returns the position inside its chapter at the first match.
     * Example: chapters [[a,b],[c]] give 1 for "b" and 0 for "c". Null chapters or no match also
     * give 0, the same as a first position.
     */
    public int getChildIndex(String entityNumber) {
        if (chaptersParams == null) {
            return 0;
        }
        for (int i = 0; i < chaptersParams.size(); i++) {
            // The null check sits in the loop condition, so a chapter without a list is skipped
            // instead of failing.
            for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                if (chaptersParams.get(i)
                        .getParamsLists()
                        .get(j)
                        .getVideoInfoParams()
                        .getEntityNumber()
                        .equals(entityNumber)) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Same scan as getChildIndex but returns the chapter position. With [[a,b],[c]], "c" gives 1
     * and "b" gives 0; no match gives 0.
     */
    public int getGroupIndex(String entityNumber) {
        if (chaptersParams == null) {
            return 0;
        }
        for (int i = 0; i < chaptersParams.size(); i++) {
            for (int j = 0; chaptersParams.get(i).getParamsLists() != null && j < chaptersParams.get(i).getParamsLists().size(); j++) {
                if (chaptersParams.get(i)
                        .getParamsLists()
                        .get(j)
                        .getVideoInfoParams()
                        .getEntityNumber()
                        .equals(entityNumber)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public List<IVideoInfoParams> getParams() {
        return items;
    }

    public ZenbeRixVideoPlayer getPlayer() {
        return player;
    }

    public void load() {
        if (items == null) {
            return;
        }

        // Statistics restart only once a list exists, but before the empty-list check below.
        enterRoomReportStart();

        IVideoInfoParams defParams = null;

        // 手动设置进入课堂的视频为当前播放视频
        for (IVideoInfoParams item : items) {
            // No break, so the last flagged entry wins. With flags on the second and fourth
            // entries, the fourth plays.
            if (item.getVideoInfoParams().isDefPlay) {
                defParams = item;
            }
        }

        // 若全部未设置默认 默认播第一个
        if (defParams == null) {
            // An empty list returns here, after statistics were reset but before the player is
            // touched.
            defParams = items.size() > 0 ? items.get(0) : null;
            if (defParams == null) {
                return; // 还是空 直接返回
            }
            // Flags the first entry so the list records which entry is playing.
            items.get(0).getVideoInfoParams().isDefPlay = true;
        }

        VideoInfoParams videoInfoParams = defParams.getVideoInfoParams();

        BIZParams bizParams = defParams.getBIZParams();

        // Custom params come from both the video info and the business params. They are given to
        // the player before any setup call, including the asynchronous direct-link path.
        CustomParams customParams = new CustomParams();
        customParams.entityType = videoInfoParams.getEntityType();
        customParams.courseType = bizParams.courseType;
        customParams.courseNumber = bizParams.courseNumber;
        customParams.duration = bizParams.duration;
        customParams.entityNumber = videoInfoParams.getEntityNumber();
        customParams.curRoomNumber = videoInfoParams.getCurRoomNumber();
        customParams.bigRoomNumber = videoInfoParams.getBigRoomNumber();
        customParams.subRoomNumber = videoInfoParams.getSubRoomNumber();
        customParams.isFreeCourse = bizParams.isFreeCourse;
        customParams.isOffline = videoInfoParams.isOffline();
        customParams.lessonId = bizParams.lessonId;
        customParams.partnerId = videoInfoParams.getPartnerId();
        customParams.canMarkPoint = bizParams.canMarkPoint;
        customParams.sessionId = String.valueOf(videoInfoParams.getSessionId());
        // Null summary and title become empty strings, and a missing playback version falls back
        // to v2.
        customParams.summary = bizParams.summary == null ? "" : bizParams.summary;
        customParams.title = bizParams.title == null ? "" : bizParams.title;
        customParams.userNumber = videoInfoParams.getUserNumber();
        customParams.playBackVersion =
                bizParams.playBackVersion == null ? "v2" : bizParams.playBackVersion;
        customParams.sessionTitle = bizParams.sessionTitle;
        // A start time of 0 is passed as -1, while any other value passes through, so 1500 stays
        // 1500.
        customParams.startTime = videoInfoParams.startTime == 0 ? -1 : videoInfoParams.startTime;
        customParams.videoId = videoInfoParams.getVideoId();
        customParams.isShowShare = bizParams.isShowShare;
        customParams.isShowTopCatalog = bizParams.isShowTopCatalog;
        customParams.isShowEmoji = bizParams.isShowEmoji;
        customParams.isShowLabel = bizParams.isShowLabel;
        customParams.isShowMark = bizParams.isShowMark;
        customParams.isInformationVideo = bizParams.isInformationVideo;
        customParams.appGroupId = bizParams.appGroupId;

        player.setCustomParams(customParams);

        // Setup is chosen by concrete type. An entry matching none of the four branches gets
        // custom params but no setup call.
        if (videoInfoParams instanceof GTPlaybackParams) {
            if (videoInfoParams.isOffline()) {
                // An offline entry plays from its local path using its signal instead of any
                // remote lookup.
                player.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getSignal());
            } else {
                // Entity type "2" sets up by video id; every other type sets up by room, using the
                // entity number.
                if (videoInfoParams.getEntityType().equals("2")) {
                    player.setupWithVideoId(videoInfoParams.getSign(),
                            videoInfoParams.getPartnerId(), videoInfoParams.getVideoId(),
                            videoInfoParams.getUserNumber(), videoInfoParams.getTimeStamp(),
                            videoInfoParams.getExpiresIn(), videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()),
                            videoInfoParams.getSubRoomNumber());
                } else {
                    player.setupWithRoomId(videoInfoParams.getSign(),
                            videoInfoParams.getPartnerId(), videoInfoParams.getEntityNumber(),
                            videoInfoParams.getUserNumber(), videoInfoParams.getTimeStamp(),
                            videoInfoParams.getExpiresIn(), videoInfoParams.isEncrypted(),
                            String.valueOf(videoInfoParams.getSessionId()),
                            videoInfoParams.getSubRoomNumber());
                }
            }
        } else if (videoInfoParams instanceof HKDirectInfoParams) {
            HKDirectInfoParams httpDirectInfoParams = (HKDirectInfoParams) videoInfoParams;
            // needReq decides between fetching the items over the network, where setup happens
            // later in the callback, and using the item already held.
            if (httpDirectInfoParams.needReq()) {
                getDownloadInfo(videoInfoParams.getEntityNumber(), videoInfoParams.getEntityType(),
                        videoInfoParams.isEncrypted(), videoInfoParams.getPartnerId(),
                        videoInfoParams.getSign());
            } else {
                player.setupWithDirectVideoItem(httpDirectInfoParams.getCurrentItem());
            }
        } else if (videoInfoParams instanceof PathParams) {
            player.setupWithPath(videoInfoParams.getVideoPath(), videoInfoParams.getEntityNumber(),
                    videoInfoParams.getEntityType(), videoInfoParams.isEncrypted(),
                    videoInfoParams.getPartnerId(), videoInfoParams.getSign());
        } else if (videoInfoParams instanceof CacheParams) {
            // An empty task map means saved download tasks are not yet in memory, so they are
            // restored before the lookup.
            if (OkDLCore.getInstance().getTaskMap().isEmpty()) {
                OkDLCore.getInstance().restoreAll();
            }
            // The task key is the entity number followed by the user number. For example, entity
            // "123" and user "45" give key "12345".
            if (OkDLCore.getInstance()
                    .getTask(videoInfoParams.getEntityNumber() + videoInfoParams.getUserNumber())
                    == null) {
                ZenbeRixFileLogger.d("wenzaiplaybackengine","getTask = null");
                // The same error code and message cover the missing task, progress and session
                // cases; only the log line tells them apart.
                player.errorCallback(1090,
                        "\u89c6\u9891\u4e0b\u8f7d\u9519\u8bef, \u8bf7\u5220\u9664\u540e\u91cd\u65b0\u4e0b\u8f7d");
                return;
            }
            // Looks up the same task key again; the null check above means it is present.
            Progress progress = OkDLCore.getInstance()
                    .getTask(videoInfoParams.getEntityNumber() + videoInfoParams
                            .getUserNumber())
                    .getProgress();

            if (progress == null) {
                ZenbeRixFileLogger.d("wenzaiplaybackengine","progress = null");
                player.errorCallback(1090,
                        "\u89c6\u9891\u4e0b\u8f7d\u9519\u8bef, \u8bf7\u5220\u9664\u540e\u91cd\u65b0\u4e0b\u8f7d");
                return;
            }
            List<SessionInfo> sessionInfos = progress.sessionInfos;
            if (sessionInfos == null) {
                ZenbeRixFileLogger.d("wenzaiplaybackengine","sessionInfos = null");
                player.errorCallback(1090,
                        "\u89c6\u9891\u4e0b\u8f7d\u9519\u8bef, \u8bf7\u5220\u9664\u540e\u91cd\u65b0\u4e0b\u8f7d");
                return;
            }
            String filePath = progress.filePath;
            SessionInfo sessionInfo = null;
            // No break, so the last session whose id matches the entry's session id wins. With no
            // match, sessionInfo stays null and is passed on as null.
            for (int i = 0; i < sessionInfos.size(); i++) {

                if (String.valueOf(videoInfoParams.getSessionId())
                        .equals(sessionInfos.get(i).sessionId)) {
                    sessionInfo = sessionInfos.get(i);
                }
            }

            // Every entry with this entity number gets the task's session list, and each is cast
            // to CacheParams.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i)
                        .getVideoInfoParams()
                        .getEntityNumber()
                        .equals(videoInfoParams.getEntityNumber())) {
                    ((CacheParams) items.get(i).getVideoInfoParams()).sessionInfos = sessionInfos;
                }
            }
            player.setupWithSessionInfo(sessionInfo, filePath);
        }
    }

    /**
     * Flattens chapter lists into a new list, then passes it through resetHKParams. Unlike
     * setChaptersParams, this also carries over direct items already fetched. cacheParams must
     * already be set by setDataSet or setParams.
     */
    public void resetChapterParams(List<IChapterModel> listDate) {
        this.chaptersParams = listDate;
        List<IVideoInfoParams> params = new ArrayList<>();
        for (IChapterModel item : this.chaptersParams) {
            if (item.getParamsLists() != null && item.getParamsLists().size() > 0) {
                params.addAll(item.getParamsLists());
            }
        }
        resetHKParams(params);
    }

    /**
     * For each new entry, looks for a cached entry with the same non-empty entity number where
     * both are HKDirectInfoParams, and copies its pre-, in- and post-class items. cacheParams
     * stays unchanged, so later resets still copy from it.
     */
    public void resetHKParams(List<IVideoInfoParams> datas) {
        for (IVideoInfoParams date : datas) {
            for (IVideoInfoParams cacheParam : cacheParams) {
                if (!TextUtils.isEmpty(cacheParam.getVideoInfoParams().getEntityNumber())
                        && cacheParam.getVideoInfoParams()
                        .getEntityNumber()
                        .equals(date.getVideoInfoParams().getEntityNumber())
                        && date.getVideoInfoParams() instanceof HKDirectInfoParams
                        && cacheParam.getVideoInfoParams() instanceof HKDirectInfoParams) {
                    ((HKDirectInfoParams) date.getVideoInfoParams()).preClass =
                            ((HKDirectInfoParams) cacheParam.getVideoInfoParams()).preClass;
                    ((HKDirectInfoParams) date.getVideoInfoParams()).inClass =
                            ((HKDirectInfoParams) cacheParam.getVideoInfoParams()).inClass;
                    ((HKDirectInfoParams) date.getVideoInfoParams()).postClass =
                            ((HKDirectInfoParams) cacheParam.getVideoInfoParams()).postClass;
                }
            }
        }
        this.items = datas;
    }

    /**
     * Replaces only the play list; chapters and cacheParams stay as they were.
     */
    public void resetParams(List<IVideoInfoParams> event) {
        this.items = event;
    }

    public void resetParams() {
        // A null list turns later load calls into no-ops.
        this.items = null;
    }

    public void setApplication(Application application) {
        if (player == null) {
            // Builds the player only once, with breakpoint play on and the stored background-audio
            // choice.
            player = new VideoPlayerFactory.Builder().setContext(application)
                    .setSupportBreakPointPlay(true)
                    .setSupportBackgroundAudio(isSupportBackgroundAudio)
                    .build();
        }
    }

    /**
     * Chapters with a null or empty list add nothing. items becomes a new list while cacheParams
     * keeps its old value.
     */
    public void setChaptersParams(List<IChapterModel> listDate) {
        this.chaptersParams = listDate;
        items = new ArrayList<>();
        for (IChapterModel item : this.chaptersParams) {
            if (item.getParamsLists() != null && item.getParamsLists().size() > 0) {
                items.addAll(item.getParamsLists());
            }
        }
    }

    public void setDataSet(List<IVideoInfoParams> event) {
        this.items = event;
        // items and cacheParams share one list, so fields written into entries during load or the
        // download callback are seen through both.
        this.cacheParams = event;
    }

    public void setParams(List<IVideoInfoParams> params) {
        this.cacheParams = params;
        // Same sharing as setDataSet: both fields refer to one list object.
        items = cacheParams;
    }

    public void setSupportBackgroundAudio(Boolean supportBackgroundAudio) {
        // Before a player exists, the choice is stored for setApplication to use. Afterwards it is
        // forwarded, and the stored field is left unchanged.
        if (player != null) {
            player.supportBackgroundAudio(supportBackgroundAudio);
        } else {
            isSupportBackgroundAudio = supportBackgroundAudio;
        }
    }
}
