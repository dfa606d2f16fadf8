/*
 * Ties a playback room to a bound video player. The constructor creates a signal engine and a
 * shared SDK context. bindVideoPlayer routes the player's playing-time, signal-init and seek
 * events into that engine, and enterRoom then chooses how to set up the player from the concrete
 * type of the request's video info. bindVideoPlayer must run before enterRoom, which throws
 * otherwise. Document, shape, chat and PPT view models are built around the same SDK context, and
 * shape and PPT view models share one document list. quitRoom destroys the engine and chat model
 * and cancels any pending info request.
 */
package com.zenberix.pbvm;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.request.PostRequest;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.chat.LPChatViewModel;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.PathParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;
import com.zenberix.pbvm.ppt.vm.impl.LPPPTViewModel;
import com.zenberix.pbvm.ppt.vm.impl.LPShapeViewModel;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.sae.SAEngine;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.OldVideoInfo;
import com.zenberix.wzzbvideoplayer.constant.HostConfig;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener;
import com.zenberix.wzzbvideoplayer.util.DataUtil;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBRoomImpl implements PBRoom {

    private final String TAG = PBRoomImpl.class.getSimpleName();

    private ChatVM mChatVM;
    private SAEngine mSAEngine;
    private DocListVM mDocListVM;
    /**
     * Null until bindVideoPlayer; enterRoom, isOffline and the download-info callbacks all
     * dereference it.
     */
    private ZenbeRixVideoPlayer videoPlayer;
    /**
     * Replaced by reset; enterRoom and getDownloadInfo read the video info from whatever request
     * is current.
     */
    private IVideoInfoParams currentParams;
    /**
     * Names of every entry directly under the PPT directory, rebuilt on each loadPPTMap call.
     */
    private List<String> allFiles;
    // ppt对应的路径
    private Map<String, String> pptMap;
    private Context context;
    /**
     * Kept so quitRoom can cancel a playback info request that is still in flight.
     */
    private Disposable disposableOfLoadVideoInfo;

    /**
     * Created once in the constructor and passed to every view model and to the room server
     * lookup.
     */
    private volatile PBSDKContext mPBSDKContext;

    private PBRoomImpl() {}

    /**
     * The engine is built first because the SDK context takes it, so the room server later created
     * from that context works on this same engine.
     */
    private PBRoomImpl(Context context, IVideoInfoParams request) {
        this.currentParams = request;
        this.context = context;

        mSAEngine = new SAEngine();
        mPBSDKContext = new PBSDKContextImpl(context, mSAEngine);
    }

    /**
     * Flattens the business and video info params into one object for the player, with defaults: a
     * null summary or title becomes "", a null playBackVersion becomes "v2", and a startTime of 0
     * becomes -1 while, say, 120 stays 120.
     */
    private CustomParams createCustomParams(IVideoInfoParams iVideoInfoParams) {
        CustomParams customParams = new CustomParams();
        BIZParams bizParams = iVideoInfoParams.getBIZParams();
        VideoInfoParams videoInfoParams = iVideoInfoParams.getVideoInfoParams();
        customParams.entityType = videoInfoParams.getEntityType();
        customParams.courseType = bizParams.courseType;
        customParams.courseNumber = bizParams.courseNumber;
        customParams.duration = bizParams.duration;
        customParams.entityNumber = videoInfoParams.getEntityNumber();
        customParams.bigRoomNumber = videoInfoParams.getBigRoomNumber();
        customParams.subRoomNumber = videoInfoParams.getSubRoomNumber();
        customParams.curRoomNumber = videoInfoParams.getCurRoomNumber();
        customParams.isFreeCourse = bizParams.isFreeCourse;
        customParams.isOffline = videoInfoParams.isOffline();
        customParams.lessonId = bizParams.lessonId;
        customParams.partnerId = videoInfoParams.getPartnerId();
        customParams.canMarkPoint = bizParams.canMarkPoint;
        customParams.sessionId = String.valueOf(videoInfoParams.getSessionId());
        customParams.summary = bizParams.summary == null ? "" : bizParams.summary;
        customParams.title = bizParams.title == null ? "" : bizParams.title;
        customParams.userNumber = videoInfoParams.getUserNumber();
        customParams.playBackVersion = bizParams.playBackVersion == null ? "v2" : bizParams.playBackVersion;
        customParams.startTime = videoInfoParams.startTime == 0 ? -1 : videoInfoParams.startTime;
        customParams.videoId = videoInfoParams.getVideoId();
        customParams.sessionTitle = bizParams.sessionTitle;
        customParams.isShowShare = bizParams.isShowShare;
        customParams.isShowTopCatalog = bizParams.isShowTopCatalog;
        customParams.isShowEmoji = bizParams.isShowEmoji;
        customParams.isShowMark = bizParams.isShowMark;
        customParams.isShowLabel = bizParams.isShowLabel;
        customParams.appGroupId = bizParams.appGroupId;
        return customParams;
    }

    /**
     * Both constructors are private, so this factory is the only way to get an instance.
     */
    public static PBRoom createPBRoom(Context context, IVideoInfoParams request) {

        return new PBRoomImpl(context, request);
    }

    /**
     * 加载PPT Map
     */
    private void loadPPTMap(File pptFile) {
        // A null directory returns early and leaves any earlier map and file list untouched.
        if (pptFile == null) {
            return;
        }
        allFiles = new ArrayList<>();
        pptMap = new HashMap<>();
        File[] files = pptFile.listFiles();//遍历跟目录直接下文件 判断文件名称是否为需要的文件
        // listFiles returns null when the path is not a readable directory, and the null check
        // then skips the loop and leaves both collections empty.
        for (int i = 0; files != null && i < files.length; i++) {
            allFiles.add(files[i].getName());
        }
        for (int i = 0; i < allFiles.size(); i++) {
            String fileName = allFiles.get(i);
            // The suffix test is case-sensitive, so only names ending in lowercase ".png" or
            // ".jpg" enter the map.
            if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".png") || fileName.endsWith(".jpg"))) {
                File file = new File(pptFile, fileName);
                // Maps a name such as "1.png" to that file's absolute path inside the PPT
                // directory.
                pptMap.put(file.getName(), file.getAbsolutePath());
            }
        }
    }

    @Override
    public void bindVideoPlayer(ZenbeRixVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
        // Only an AppCompatActivity context gets the player added as a lifecycle observer; any
        // other context skips this.
        if (context instanceof AppCompatActivity)
            ((AppCompatActivity) context).getLifecycle().addObserver(videoPlayer);
        // Each playing-time tick passes the position to the engine so its replay follows the
        // video; the null check matters because quitRoom sets the engine to null.
        videoPlayer.addOnPlayingTimeChangeListener((currentPosition, duration) -> {
            if (mSAEngine != null) {
                mSAEngine.updatePosition(currentPosition);
            }
        });
        videoPlayer.addOnVideoSignalInitListener(new OnVideoSignalInitListener() {
            @Override
            public void onVideoSignalInitSuccess(File videoSignalFile, File pptFile) {
                // The local PPT map is built only for offline playback.
                if (currentParams.getVideoInfoParams().isOffline()) {
                    loadPPTMap(pptFile);
                }
                if (mSAEngine != null) {
                    // Reads the group ids from the custom params that enterRoom set on the player,
                    // sending "0" when appGroupId is null.
                    mSAEngine.prepare(videoSignalFile, videoPlayer.getCustomParams().groupId, videoPlayer.getCustomParams().appGroupId == null ? "0" : videoPlayer.getCustomParams().appGroupId);
                }
            }

            @Override
            public void onVideoSignalInitFailed(long userId, String message) {

            }
        });
        // After a seek the engine jumps to the player's new position so the replayed signals match
        // the video.
        videoPlayer.addOnSeekCompleteListener(() -> {
            if (mSAEngine != null) {
                mSAEngine.seekTo(videoPlayer.getCurrentPosition());

            }
        });

    }

    @Override
    public void enterRoom() {
        if (videoPlayer == null) {
            throw new IllegalArgumentException("must bind player before enterRoom");
        }
        if (currentParams == null) {
            throw new IllegalArgumentException("request params == null");
        }
        VideoInfoParams params = currentParams.getVideoInfoParams();
        // Set before any setup call so callbacks such as signal init can read the group ids from
        // the player.
        videoPlayer.setCustomParams(createCustomParams(currentParams));
        // GT playback goes offline by local path plus signal, and online either by video id or by
        // room id.
        if (params instanceof GTPlaybackParams) {
            if (params.isOffline()) {
                videoPlayer.setupWithPath(params.getVideoPath(), params.getSignal());
            } else {
                // Entity type "2" selects setup by video id; any other value sets up by entity
                // number as a room.
                if (params.getEntityType().equals("2")) {
                    videoPlayer.setupWithVideoId(params.getSign(), params.getPartnerId(),
                            params.getVideoId(), params.getUserNumber(), params.getTimeStamp(),
                            params.getExpiresIn(), params.isEncrypted(), String.valueOf(params.getSessionId()), params.getSubRoomNumber());
                } else {
                    videoPlayer.setupWithRoomId(params.getSign(), params.getPartnerId(),
                            params.getEntityNumber(), params.getUserNumber(), params.getTimeStamp(),
                            params.getExpiresIn(), params.isEncrypted(), String.valueOf(params.getSessionId()), params.getSubRoomNumber());
                }
            }

        } else if (params instanceof HKDirectInfoParams) {
            HKDirectInfoParams httpParams = (HKDirectInfoParams) params;
            // When the request needs a fetch, setup is deferred to the success callback of
            // getDownloadInfo.
            if (httpParams.needReq()) {
                getDownloadInfo();
            } else {
                videoPlayer.setupWithDirectVideoItem(httpParams.getCurrentItem());
            }
        } else if (params instanceof CacheParams) {
            // Download tasks are looked up by entity number concatenated with user number, e.g.
            // "123" and "456" give "123456"; with no such task the player gets error 1090 and
            // setup stops.
            if (OkDLCore.getInstance().getTask(params.getEntityNumber() + params.getUserNumber()) == null) {
                videoPlayer.errorCallback(1090, "error");
                return;
            }
            Progress progress = OkDLCore.getInstance().getTask(params.getEntityNumber() + params.getUserNumber()).getProgress();
            List<SessionInfo> sessionInfos = progress.sessionInfos;
            String folder = progress.filePath;
            SessionInfo si = null;
            // The loop does not break, so the last session with a matching id wins; with no match
            // si stays null and is passed to the player as null.
            for (int i = 0; i < sessionInfos.size(); i++) {
                if (String.valueOf(params.getSessionId()).equals(sessionInfos.get(i).sessionId)) {
                    si = sessionInfos.get(i);
                }
            }
            ((CacheParams) currentParams.getVideoInfoParams()).sessionInfos = sessionInfos;
            videoPlayer.setupWithSessionInfo(si, folder);
        } else if (params instanceof PathParams) {
            // Plain path params are set up the same way as offline GT playback.
            videoPlayer.setupWithPath(params.getVideoPath(), params.getSignal());
        }
    }

    @Override
    public DocListVM getDocListVM() {
        // Created on first use and then reused, so shape and PPT view models all see one document
        // list.
        if (mDocListVM == null) {
            mDocListVM = new LPDocListViewModel(mPBSDKContext);
        }
        return mDocListVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        // Each call returns a new shape view model bound to the shared document list and the given
        // listener.
        return new LPShapeViewModel(mPBSDKContext, getDocListVM(), listener);
    }

    @Override
    public ChatVM getChatVM() {
        // quitRoom destroys and nulls this, so a later call creates a fresh chat model.
        if (mChatVM == null) {
            mChatVM = new LPChatViewModel(mPBSDKContext);
        }
        return mChatVM;
    }

    /**
     * Posts the entity number, type, encryption flag, partner id and sign, plus "ev"="1" for
     * encrypted content, then sets up the player from the returned video items.
     */
    public void getDownloadInfo() {
        if (currentParams == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("entity_number", currentParams.getVideoInfoParams().getEntityNumber());
        param.put("entity_type", currentParams.getVideoInfoParams().getEntityType());
        param.put("is_encrypted", currentParams.getVideoInfoParams().isEncrypted());
        param.put("partner_id", currentParams.getVideoInfoParams().getPartnerId());
        param.put("sign", currentParams.getVideoInfoParams().getSign());

        if (!TextUtils.isEmpty(currentParams.getVideoInfoParams().isEncrypted()) && currentParams.getVideoInfoParams().isEncrypted().equals("1")) {
            param.put("ev", "1");
        }
        // The host is picked from HOSTS_WEB by the player environment index; HK partners hit the
        // download-info path, all others the playback-info path, and the JSON reply is parsed into
        // OldVideoInfo.
        PostRequest<OldVideoInfo> postRequest = OkCore.<OldVideoInfo>post(HostConfig.HOSTS_WEB[PlayerConstants.PLAYER_ENV.getType()] + (currentParams.getVideoInfoParams().partnerType == LPConstants.PartnerType.HK ? "/web/playback/getDownloadInfoV2" : "/web/playback/getPlaybackInfoV2")).param(param).converter(new JsonConvert<>(OldVideoInfo.class));
        // The disposable is saved so quitRoom can cancel this request.
        disposableOfLoadVideoInfo = postRequest.execute(new OkResSubscribe<OldVideoInfo>() {
            @Override
            public void onSuccess(OldVideoInfo oldVideoInfo) {
                ((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass = DataUtil.convertToNewVideoItem(oldVideoInfo.inClass, currentParams.getVideoInfoParams());
                ((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass = DataUtil.convertToNewVideoItem(oldVideoInfo.postClass, currentParams.getVideoInfoParams());
                ((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass = DataUtil.convertToNewVideoItem(oldVideoInfo.preClass, currentParams.getVideoInfoParams());
                // The in-class, post-class and pre-class items are converted and stored on the
                // request before getCurrentItem is read.
                videoPlayer.setupWithDirectVideoItem(((HKDirectInfoParams) currentParams.getVideoInfoParams()).getCurrentItem());
            }

            @Override
            protected void onFailed(boolean isExecuteRequest, long code, String errorMsg) {
                // Forwards the failure to the player after the default handling, as the engine's
                // own download info request does.
                super.onFailed(isExecuteRequest, code, errorMsg);
                videoPlayer.getDownloadInfoFailed(isExecuteRequest, code, errorMsg);
            }

            @Override
            public void onFailed(long userId, String message) {

            }
        });

    }


    @Override
    public boolean isOffline() {
        // Delegates to the player, so it needs bindVideoPlayer to have run.
        return videoPlayer.isOffline();
    }

    @Override
    public IRoomServer getPBRoomServer() {
        // The server is created lazily inside the SDK context.
        return mPBSDKContext.getRoomServer();
    }

    @Override
    public void quitRoom() {
        // Nulling the engine makes the player listeners' null checks stop forwarding events to it.
        if (mSAEngine != null) {
            mSAEngine.destroy();
            mSAEngine = null;
        }
        // 聊天需要destroy
        if (mChatVM != null) {
            mChatVM.destroy();
            mChatVM = null;
        }

        //取消未加载完的回放信息请求
        LPRxUtils.unSubscribe(disposableOfLoadVideoInfo);
    }

    @Override
    public void memoryHelperUpdateImmediately() {
        // Does nothing while no player is bound.
        if (videoPlayer != null)
            videoPlayer.memoryHelperUpdateImmediately();
    }

    @Override
    public PPTVM newPPTVM(LPPPTView appLPPTView) {
        // Each call builds a new PPT view model for the given view, sharing the cached document
        // list.
        return new LPPPTViewModel(appLPPTView, mPBSDKContext, getDocListVM());
    }

    @Override
    public void reset(IVideoInfoParams request) {
        this.currentParams = request;
        // Only swaps the request and clears the engine; the player is not set up again here.
        mSAEngine.clear();
    }

    @Override
    public ZenbeRixVideoPlayer getZenbeRixVideoPlayer() {
        return this.videoPlayer;
    }

    @Override
    public void setTaOnly(boolean onlyShowTeacherAndAssistant) {
        // Has no effect once quitRoom has released the engine.
        if (mSAEngine != null)
            mSAEngine.setTaOnly(onlyShowTeacherAndAssistant);
    }

    @Override
    public Map<String, String> tryLocalPPTFile() {
        // Returns the live map, which is null until an offline signal init loads it.
        return pptMap;
    }
}
