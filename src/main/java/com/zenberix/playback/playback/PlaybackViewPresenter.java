/*
 * Keeps the ordered list of video parameter sets for playback and tracks which one is current, so
 * the view can move next, previous, or to a chosen entity or session. The list comes from
 * initVideoInfoParams or notifyData, and startLoad then picks the default entry. The selection
 * methods only change currentParams, and the caller reads the result through getCurrentParams. The
 * query and selection methods use the list or currentParams without null checks, so both must be
 * set before those methods are called. Building the presenter also registers a network error
 * listener that forwards reports to the statistics helper.
 */
package com.zenberix.playback.playback;

import android.text.TextUtils;

import com.valravia.android.zenberix_network.OkCore;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.util.PBActionStatistics;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放层UI Presenter
 */
public class PlaybackViewPresenter implements PlayBackViewContract.Presenter {
    /**
     * Stays null until a selection is made, or until startLoad, getDefParams or a default found by
     * getCurrentParams sets it.
     */
    private IVideoInfoParams currentParams;     //当前参数
    /**
     * Order matters, because next and previous move by position in this list.
     */
    private List<IVideoInfoParams> paramsList;  //回放列表
    private PlayBackViewContract.View view;

    private Disposable disposableOfLoadVideoInfo;

    /**
     * Wires itself into the view as its presenter when a view is given.
     */
    PlaybackViewPresenter(PlayBackViewContract.View view) {
        this.view = view;
        if (this.view != null) {
            this.view.setPresenter(this);
        }
        initNetMonitor();
    }

    /**
     * 获取默认设置
     */
    private void doPlayDef() {
        // An empty list leaves currentParams unchanged.
        if (paramsList.size() == 0) {
            return;
        }
        //查询默认播放视频
        for (IVideoInfoParams infoParams : paramsList) {
            if (infoParams.getVideoInfoParams().isDefPlay()) {
                currentParams = infoParams;
                break;
            }
        }
        if (currentParams == null) {
            currentParams = paramsList.get(0);
        }
    }

    /**
     * 环境检测相关
     */
    private void initNetMonitor(){
        // Each map reported by the OkCore singleton is passed on to onWebApiErrorReport.
        OkCore.getInstance().setNetMonitorListener(map -> PBActionStatistics.getInstance().onWebApiErrorReport(map));

    }

    /**
     * 检查参数是否正确
     */
    private boolean validateParams() {
        // False only when no list has been given and a view is attached; with no view it returns
        // true even without a list.
        return !(paramsList == null && view != null);
    }

    @Override
    public void destroy() {
        view = null;
        // Disposes the video info subscription if one is held.
        LPRxUtils.unSubscribe(disposableOfLoadVideoInfo);
    }

    @Override
    public void doPlayGTSelect(String entityNumber, String sessionId) {
        // Both the entity number and the session must match, and the session id is compared as
        // text, so a numeric id 12 matches "12". No match leaves the selection as it is.
        for (IVideoInfoParams infoParams : paramsList) {
            if (infoParams.getVideoInfoParams().getEntityNumber().equals(entityNumber) &&
                    String.valueOf(infoParams.getVideoInfoParams().getSessionId()).equals(sessionId)) {
                currentParams = infoParams;
                break;
            }
        }
    }

    @Override
    public void doPlayNext() {
        if (paramsList.size() == 0) {
            return;
        }
        // Wraps round: from the last entry, or from an entry no longer in the list, it goes back
        // to the first. With no current entry nothing changes.
        if (currentParams != null) {
            int position = paramsList.indexOf(currentParams);
            if (position == -1 || position == paramsList.size() - 1) {
                currentParams = paramsList.get(0);
            } else {
                currentParams = paramsList.get(position + 1);
            }
        }
    }

    @Override
    public void doPlayPrevious() {
        if (paramsList.size() == 0) {
            return;
        }
        if (currentParams != null) {
            int position = paramsList.indexOf(currentParams);
            // Does not wrap: at the first entry, or when the current entry is not in the list, the
            // selection stays.
            if (position == -1 || position == 0) {
                return;
            }
            currentParams = paramsList.get(position - 1);
        }
    }

    @Override
    public void doPlaySelect(String entityNumber) {
        for (IVideoInfoParams infoParams : paramsList) {
            // The first entry with an equal entity number wins; no match keeps the current one.
            if (infoParams.getVideoInfoParams().getEntityNumber().equals(entityNumber)) {
                currentParams = infoParams;
                break;
            }
        }
    }

    @Override
    public void doPlaySession(String sessionId) {
        // Changes the session on the current entry itself instead of picking another entry.
        currentParams.getVideoInfoParams().resetSession(sessionId);
    }

    @Override
    public IVideoInfoParams getCurrentParams() {
        // Only looks for a default entry; unlike getDefParams it has no fallback to the first
        // entry, so it may return null.
        if (currentParams == null) {
            for (IVideoInfoParams infoParams : paramsList) {
                if (infoParams.getVideoInfoParams().isDefPlay()) {
                    currentParams = infoParams;
                    break;
                }
            }
        }
        return currentParams;
    }

    @Override
    public IVideoInfoParams getDefParams() {
        if (paramsList.size() == 0) {
            return null;
        }
        //查询默认播放视频
        for (IVideoInfoParams infoParams : paramsList) {
            if (infoParams.getVideoInfoParams().isDefPlay()) {
                currentParams = infoParams;
                break;
            }
        }
        if (currentParams == null) {
            currentParams = paramsList.get(0);
        }
        return currentParams;
    }

    @Override
    public String getEntityNumber() {
        return currentParams.getVideoInfoParams().getEntityNumber();
    }

    @Override
    public String getNextSession() {
        // For HK direct params, a next session of -1 means none and gives an empty string; every
        // other type also gives an empty string.
        if (currentParams.getVideoInfoParams() instanceof HKDirectInfoParams) {
            int session = ((HKDirectInfoParams) currentParams.getVideoInfoParams()).getNextSession();
            return session != -1? String.valueOf(session):"";
        }
        if (currentParams.getVideoInfoParams() instanceof CacheParams) {
            return "";
        }
        return "";
    }

    @Override
    public List<PBSession> getSessions() {
        List<PBSession> list = new ArrayList<>();
        // Adds up to three sessions, in the order before, in and after class, skips any that are
        // null, and marks as selected the one whose id equals targetSessionId.
        if (currentParams.getVideoInfoParams() instanceof HKDirectInfoParams) {
            if (((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass != null) {
                PBSession session = new PBSession();
                session.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).preClass.sessionId);
                if (session.sessionId.equals(String
                        .valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) {
                    session.isSelected = true;
                }
                list.add(session);
            }
            if (((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass != null) {
                PBSession session = new PBSession();
                session.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).inClass.sessionId);
                if (session.sessionId.equals(String
                        .valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) {
                    session.isSelected = true;
                }
                list.add(session);
            }
            if (((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass != null) {
                PBSession session = new PBSession();
                session.sessionId = String.valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).postClass.sessionId);
                if (session.sessionId.equals(String
                        .valueOf(((HKDirectInfoParams) currentParams.getVideoInfoParams()).targetSessionId))) {
                    session.isSelected = true;
                }
                list.add(session);
            }
        } else if (currentParams.getVideoInfoParams() instanceof CacheParams) {
            // One session per cached entry in list order; the selected one is the entry whose id
            // matches the cache's own sessionId as text.
            if (((CacheParams) currentParams.getVideoInfoParams()).sessionInfos != null) {
                for (int i = 0; i < ((CacheParams) currentParams.getVideoInfoParams()).sessionInfos.size(); i++) {
                    PBSession session = new PBSession();
                    session.sessionId = ((CacheParams) currentParams.getVideoInfoParams()).sessionInfos.get(i).sessionId;
                    if (session.sessionId.equals(String.valueOf(((CacheParams) currentParams.getVideoInfoParams()).sessionId))) {
                        session.isSelected = true;
                    }
                    list.add(session);
                }
            }
        }
        return list;
    }

    @Override
    public void initVideoInfoParams(List<IVideoInfoParams> params) {
        // Keeps the given list object itself, so later notifyData calls clear and refill this same
        // list.
        paramsList = params;
    }

    @Override
    public boolean isHaveNext() {
        //若上一节和下一课不是默认的链接结构，可由此处删除并将方法加入到View中
        return paramsList.indexOf(currentParams) == (paramsList.size() - 1);
    }

    @Override
    public boolean isHavePre() {
        // True when the current entry is at index 0.
        return paramsList.indexOf(currentParams) == 0;
    }

    @Override
    public void notifyData(List<IVideoInfoParams> infos) {
        if (infos == null) {
            return;
        }
        // An existing list is emptied and refilled in place, so the object set by
        // initVideoInfoParams stays the one held.
        if (paramsList != null) {
            paramsList.clear();
            paramsList.addAll(infos);
        } else {
            paramsList = infos;
        }
        // Re-points currentParams at the new object with the same entity number, so indexOf in
        // next and previous finds it. Before any entry is selected nothing is re-pointed. Entries
        // with an empty entity number never match.
        for (IVideoInfoParams params : paramsList) {
            if (currentParams != null && !TextUtils.isEmpty(params.getVideoInfoParams().getEntityNumber()) &&
                    params.getVideoInfoParams().getEntityNumber().equals(currentParams.getVideoInfoParams().getEntityNumber())) {
                currentParams = params;
            }
        }
    }

    @Override
    public void startLoad() {
        // doPlayDef walks the list, so it needs one.
        if (!validateParams()) {
            return;
        }
        //正常加载数据
        doPlayDef();
    }
}
