/*
 * Holds two dot lists: tutorsDotList, with the teacher's dots followed by question dots, and
 * stuDotList, with the viewer's own dots. initData reads the entity from statusGetter's custom
 * info and, when online, fetches the viewer's dots. Subclasses fetch the teacher's dots and
 * question dots through the protected methods, and they learn of every list change through
 * notifyStuDotList and notifyTeaDotList, which do nothing here. Each request goes into one
 * CompositeDisposable, so releaseData can drop pending replies when the video changes and destroy
 * ends them.
 */
package com.zenberix.playback.ui.component.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.model.PBDotListModel;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.model.TeaDotModel;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.listener.PBDotDeleteListener;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The controls layer's shared part: the network state, the dots of the video (the teacher's from
 * the dot server, with the video's question dots, and the viewer's own, which are added and
 * deleted there), seeking to a dot, and the hooks the setting menus, catalog and dialogs call.
 */
public abstract class ControllerComponent extends BaseComponent {
    /**
     * Written by subclasses; the initial UNKNOWN and -1 mean no network state has been recorded
     * yet.
     */
    protected NetworkInfo.State netState = NetworkInfo.State.UNKNOWN;
    protected NetworkInfo.State lastState = NetworkInfo.State.UNKNOWN;
    protected int netType = -1;

    /**
     * The getters return these lists as they are, so callers see the live lists and can change
     * them.
     */
    private final List<PBDotModel> tutorsDotList = new ArrayList<>();
    private final List<PBDotModel> stuDotList = new ArrayList<>();
    /** the question dots already shown, by second */
    private final Set<Integer> shownIFrameSeconds = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String entityNumber;
    private String snapShotPrefix;

    public ControllerComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.CONTROLLER_COMPONENT;
    }

    /**
     * netState, netType (and lastState, the one before) changed.
     */
    protected abstract void handleNetChange();

    /**
     * False when the connectivity service or an active network is missing.
     */
    protected boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String dotHost() {
        // The dot server depends on the player environment, whose type indexes HOSTS_DOT.
        return PBConstants.HOSTS_DOT[PlayerConstants.PLAYER_ENV.getType()];
    }

    @Override
    protected void initData() {
        super.initData();
        if (statusGetter != null && statusGetter.getCustomInfo() != null) {
            entityNumber = statusGetter.getCustomInfo().entityNumber;
        }
        // Offline, nothing is fetched; reRequestAllDotList loads the list later.
        if (isNetworkConnected(getContext())) {
            getStuDotListFromServer();
        }
    }

    /**
     * Loads the lists initData could not (no network then).
     */
    protected void reRequestAllDotList() {
        getStuDotListFromServer();
    }

    /**
     * The key of the viewer's dots: the video id for entity type "2", else the room.
     */
    private HashMap<String, String> ownDotParams() {
        HashMap<String, String> params = new HashMap<>();
        // Requires statusGetter and its custom info, which both callers check first. E.g. entity
        // type "2" with video id v sends entity_number v and entity_type "2", while any other type
        // sends the current room number with entity_type "1".
        String entityType = statusGetter.getCustomInfo().entityType;
        boolean video = "2".equals(entityType);
        params.put("entity_number", video ? statusGetter.getCustomInfo().videoId : statusGetter.getCustomInfo().curRoomNumber);
        params.put("entity_type", video ? "2" : "1");
        params.put("user_number", statusGetter.getCustomInfo().userNumber);
        params.put("session_id", statusGetter.getCustomInfo().sessionId);
        return params;
    }

    private void getStuDotListFromServer() {
        // No request is made without custom info, since ownDotParams reads it.
        if (statusGetter == null || statusGetter.getCustomInfo() == null) {
            return;
        }
        disposables.add(OkCore.<PBDotListModel>post(dotHost() + PBConstants.FETCH_DOT_INFO)
                .param(ownDotParams())
                .converter(new JsonConvert<>(PBDotListModel.class))
                .execute(new OkResSubscribe<PBDotListModel>() {
                    @Override
                    protected void onSuccess(PBDotListModel model) {
                        // The server's list replaces the local one; on failure the local list is
                        // left as it was.
                        stuDotList.clear();
                        if (model != null && model.dotLog != null) {
                            stuDotList.addAll(Arrays.asList(model.dotLog));
                        }
                        // An empty prefix from the server keeps the previous prefix.
                        if (model != null && !TextUtils.isEmpty(model.snapshotPrefix)) {
                            snapShotPrefix = model.snapshotPrefix;
                        }
                        notifyStuDotList(stuDotList);
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                    }
                }));
    }

    /**
     * The teacher's dots of the video.
     */
    protected void getHKTeaDotList(HashMap<String, String> params) {
        disposables.add(OkCore.<TeaDotModel>post(dotHost() + PBConstants.FETCH_TEA_DOT_INFO)
                .param(params)
                .converter(new JsonConvert<>(TeaDotModel.class))
                .execute(new OkResSubscribe<TeaDotModel>() {
                    @Override
                    protected void onSuccess(TeaDotModel model) {
                        // the question dots of the video stay; the teacher's are replaced
                        List<PBDotModel> questions = new ArrayList<>();
                        // Dots with a non-null message are carried over, and
                        // getVideoQuestionDotList gives every question dot a message. So question
                        // dots fetched earlier survive a teacher list that arrives later, and the
                        // result puts the teacher's dots first.
                        for (PBDotModel dot : tutorsDotList) {
                            if (dot.message != null) {
                                questions.add(dot);
                            }
                        }
                        tutorsDotList.clear();
                        if (model != null && model.dotLog != null) {
                            tutorsDotList.addAll(Arrays.asList(model.dotLog));
                        }
                        tutorsDotList.addAll(questions);
                        if (model != null && !TextUtils.isEmpty(model.snapshotPrefix)) {
                            snapShotPrefix = model.snapshotPrefix;
                        }
                        notifyTeaDotList(tutorsDotList);
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                    }
                }));
    }

    /**
     * The question dots of a video (vid, cellClazzNumber): each carries the question (message)
     * shown when the position reaches it.
     */
    protected void getVideoQuestionDotList(HashMap<String, String> params) {
        // Uses the main host table rather than the dot host.
        disposables.add(OkCore.<JsonArray>post(PBConstants.HOSTS[PlayerConstants.PLAYER_ENV.getType()] + PBConstants.FETCH_VIDEO_TEA_DOT_INFO)
                .param(params)
                .converter(new JsonConvert<>(JsonArray.class))
                .execute(new OkResSubscribe<JsonArray>() {
                    @Override
                    protected void onSuccess(JsonArray array) {
                        // The array is turned back into text and parsed into dots; a null array
                        // reads as an empty list.
                        List<PBDotModel> dots = LPJsonUtils.parseString(array == null ? "[]" : array.toString(),
                                new TypeToken<List<PBDotModel>>() { }.getType());
                        if (dots == null) {
                            return;
                        }
                        for (PBDotModel dot : dots) {
                            // An empty JsonObject marks a dot as a question dot for
                            // getHKTeaDotList, while checkIFrame fires only for a message with at
                            // least one member.
                            if (dot.message == null) {
                                dot.message = new JsonObject();
                            }
                        }
                        // Appended after whatever tutorsDotList already holds.
                        tutorsDotList.addAll(dots);
                        notifyTeaDotList(tutorsDotList);
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                    }
                }));
    }

    /**
     * Adds one of the viewer's dots (type "0"; titleType 0 own title, 1 important, 2 not
     * understood) at second; asyncUploadDot saves the list.
     */
    protected void markDot(String title, int second, String type, int titleType) {
        // Only the local list changes here; nothing reaches the server until asyncUploadDot or
        // deletePoint uploads the list.
        PBDotModel dot = new PBDotModel();
        // An empty title takes the default text for its type: the important and not-understood
        // types have fixed texts, and an own-title dot stays empty.
        dot.title = TextUtils.isEmpty(title) ? defaultTitle(titleType) : title;
        dot.second = second;
        dot.type = type;
        dot.titleType = String.valueOf(titleType);
        // titleType and dotType get the same value.
        dot.dotType = String.valueOf(titleType);
        stuDotList.add(dot);
        notifyStuDotList(stuDotList);
    }

    private static String defaultTitle(int titleType) {
        switch (titleType) {
            case PBConstants.DotType.importantDot:
                return "很重要";
            case PBConstants.DotType.unUnderstandDot:
                return "没听懂";
            default:
                return "";
        }
    }

    /**
     * Saves the viewer's dots of the entity to the dot server.
     */
    protected void asyncUploadDot(String entityNumber, String userNumber, String entityType, String sessionId) {
        uploadStuDots(entityNumber, userNumber, entityType, sessionId, null);
    }

    private void uploadStuDots(String entityNumber, String userNumber, String entityType, String sessionId,
                               PBDotDeleteListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity_number", entityNumber);
        params.put("user_number", userNumber);
        // Any entity type other than "2" is sent as "1".
        params.put("entity_type", "2".equals(entityType) ? "2" : "1");
        params.put("session_id", sessionId);
        // The whole current list is sent as JSON, including any dots added since the last upload.
        params.put("dot_log", LPJsonUtils.toString(stuDotList));
        disposables.add(OkCore.<JsonObject>post(dotHost() + PBConstants.SAVE_MARK_POINT)
                .param(params)
                .converter(new JsonConvert<>(JsonObject.class))
                .execute(new OkResSubscribe<JsonObject>() {
                    @Override
                    protected void onSuccess(JsonObject data) {
                        // Only deletePoint passes a listener, so results of asyncUploadDot are
                        // ignored.
                        if (listener != null) {
                            listener.deleteSuccess();
                        }
                    }

                    @Override
                    protected void onFailed(long errorCode, String errorMsg) {
                        if (listener != null) {
                            listener.deleteFailed();
                        }
                    }
                }));
    }

    /**
     * Deletes one of the viewer's dots, on the server too.
     */
    public void deletePoint(PBDotModel dotModel, PBDotDeleteListener listener) {
        // The dot is removed by List.remove, i.e. the first element equal to dotModel. If none is
        // equal, or there is no custom info, the listener fails at once and nothing is sent.
        if (statusGetter == null || statusGetter.getCustomInfo() == null || !stuDotList.remove(dotModel)) {
            if (listener != null) {
                listener.deleteFailed();
            }
            return;
        }
        // Subclasses are notified before the upload, so the dot leaves the list even if the upload
        // then fails.
        notifyStuDotList(stuDotList);
        // The same keys as the fetch, so the upload targets the entity and session the list was
        // loaded for.
        HashMap<String, String> params = ownDotParams();
        uploadStuDots(params.get("entity_number"), params.get("user_number"),
                statusGetter.getCustomInfo().entityType, params.get("session_id"), listener);
    }

    public List<PBDotModel> getTutorsDotList() {
        return tutorsDotList;
    }

    public List<PBDotModel> getStuDotList() {
        return stuDotList;
    }

    protected void notifyStuDotList(List<PBDotModel> stu) {
    }

    protected void notifyTeaDotList(List<PBDotModel> tea) {
    }

    /**
     * The question dot at position (seconds) not shown yet, else null.
     */
    protected PBDotModel checkIFrame(int position) {
        for (PBDotModel dot : tutorsDotList) {
            // Set.add returns true only the first time a second is added, so each question dot
            // fires once per video. The add runs last, so seconds without a matching question dot
            // are not recorded, and two question dots at the same second yield only the first.
            // E.g. position 30 returns the dot at 30, then null on every later call for 30 until
            // releaseData.
            if (dot.message != null && dot.message.size() > 0 && dot.second == position
                    && shownIFrameSeconds.add(position)) {
                return dot;
            }
        }
        return null;
    }

    public void seekTo(int position) {
        requestSeek(BundlePool.obtain(position));
    }

    public int getCurrentPosition() {
        // 0 before a statusGetter is set.
        return statusGetter == null ? 0 : statusGetter.getCurrentPosition();
    }

    public void onClickEvent(String eventId) {
        PBActionStatistics.getInstance().onClickReport(getContext(), eventId);
    }

    protected void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    protected String getEntityNumber() {
        return entityNumber;
    }

    protected String getSnapShotPrefix() {
        return snapShotPrefix;
    }

    /**
     * Forgets the dots of the video left.
     */
    protected void releaseData() {
        // clear disposes pending requests but keeps the container usable, so a late reply for the
        // old video can't refill the lists.
        disposables.clear();
        tutorsDotList.clear();
        stuDotList.clear();
        // Question dots can fire again for the next video.
        shownIFrameSeconds.clear();
        snapShotPrefix = null;
    }

    /**
     * Another room is entered.
     */
    public void clear() {
        releaseData();
    }

    public void onTakeSnapshotResult(Bitmap bitmap) {
    }

    public abstract void initSessions(List<PBSession> sessions);

    public abstract void showProjectionScreenDialog(Bundle bundle);

    /**
     * The chat is shown (true) or hidden.
     */
    public void setChatControl(boolean status) {
    }

    public void changeEyeCareStatus(Bundle bundle) {
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE, bundle);
    }

    public abstract void changeDNDStatus(boolean isDndOpen);

    /**
     * The share menu was chosen; the host's share listener is reached through the view (-60001).
     */
    public void shareOption() {
    }

    public abstract void showComment();

    public abstract void componentStatus(boolean isOpen);

    /**
     * The viewer chose another video in the catalog.
     */
    public void doPlaySelect(VideoInfoParams params) {
        // Only the entity number is updated here; the dot lists are not touched.
        setEntityNumber(params.getEntityNumber());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Pending requests end as the component goes away.
        LPRxUtils.unSubscribe(disposables);
    }
}
