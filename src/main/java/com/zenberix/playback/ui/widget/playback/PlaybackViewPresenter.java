/*
 * Keeps the ordered list of video params and which one is current, and moves that selection for
 * the default start, next, previous, select by entity number and session change. Each move first
 * reports the outgoing item and position through view.onPlaySwitch, then updates currentParams and
 * calls view.enterRoom. initVideoInfoParams must come before startLoad. destroy drops the view and
 * router, after which moves no longer reach a view.
 */
package com.zenberix.playback.ui.widget.playback;

import com.zenberix.playback.ui.listener.PlaybackRouterListener;
import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;

import java.util.List;

public class PlaybackViewPresenter implements PlayBackViewContract.Presenter {

    private PlaybackRouterListener routerListener;

    /**
     * Stored as given by initVideoInfoParams; indexOf lookups rely on currentParams being an
     * element of it.
     */
    private List<IVideoInfoParams> paramsList;

    /**
     * Null until startLoad picks an item; getEntityNumber and doPlaySession dereference it without
     * a check.
     */
    private IVideoInfoParams currentParams;

    private PlayBackViewContract.View view;

    PlaybackViewPresenter(PlayBackViewContract.View view) {
        this.view = view;
        if (this.view != null) {
            // Registering here is what fills the view's presenter field.
            this.view.setPresenter(this);
        }
    }

    @Override
    public void setRouterListener(PlaybackRouterListener routerListener) {
        this.routerListener = routerListener;
    }

    @Override
    public String getEntityNumber() {
        return currentParams.getEntityNumber();
    }

    @Override
    public void clearChat() {
        if (view != null) {
            view.clearChat();
        }
    }

    @Override
    public IVideoInfoParams getCurrentParams() {
        return currentParams;
    }

    @Override
    public boolean isHavePre() {
        return paramsList.indexOf(currentParams) == 0;
    }

    @Override
    public boolean isHaveNext() {
        return paramsList.indexOf(currentParams) == (paramsList.size() - 1);
    }

    @Override
    public void initVideoInfoParams(List<IVideoInfoParams> videoInfoParamsList) {
        this.paramsList = videoInfoParamsList;
    }

    @Override
    public void startLoad() {
        validateParams();
        doPlayDef();
    }

    @Override
    public void doPlayNext() {
        if (view != null) {
            view.onPlaySwitch(currentParams, view.getCurrPos());
        }
        if (currentParams != null) {
            int index = paramsList.indexOf(currentParams);
            // Wraps around: the last item, or one not found, goes to the first. With three items,
            // index 2 goes to 0 and index 0 goes to 1. A null current item stays null and is
            // passed to enterRoom.
            if (index == -1 || index == paramsList.size() - 1) {
                currentParams = paramsList.get(0);
            } else {
                currentParams = paramsList.get(index + 1);
            }
        }
        if (view != null) {
            view.enterRoom(currentParams);
        }
    }

    @Override
    public void doPlaySelect(String entityNumber) {
        if (view != null) {
            view.onPlaySwitch(currentParams, view.getCurrPos());
        }
        // Linear search where the first match by entity number wins. With no match, the current
        // item stays and is entered again.
        for (IVideoInfoParams params : paramsList) {
            if (params.getEntityNumber().equals(entityNumber)) {
                currentParams = params;
                break;
            }
        }
        if (view != null) {
            view.enterRoom(currentParams);
        }
    }

    @Override
    public void doPlayPrevious() {
        if (view != null) {
            view.onPlaySwitch(currentParams, view.getCurrPos());
        }
        if (currentParams != null) {
            int index = paramsList.indexOf(currentParams);
            // At the first item, or when not found, this returns before enterRoom, with
            // onPlaySwitch already sent and the selection unchanged.
            if (index == -1 || index == 0) {
                return;
            } else {
                currentParams = paramsList.get(index - 1);
            }
        }
        if (view != null) {
            view.enterRoom(currentParams);
        }
    }

    @Override
    public void doPlaySession(String sessionID) {
        if (view != null) {
            view.onPlaySwitch(currentParams, view.getCurrPos());
            // The session ID is set on the current params object itself, so the list entry keeps
            // it. Nothing changes once destroy has nulled the view.
            currentParams.setSessionId(sessionID);
            view.enterRoom(currentParams);
        }
    }

    private void doPlayDef() {
        // The first entry flagged isDefPlay wins, otherwise the first entry is used. An empty list
        // makes get(0) throw.
        for (IVideoInfoParams params : paramsList) {
            if (params.isDefPlay()) {
                currentParams = params;
                break;
            }
        }
        if (currentParams == null) {
            currentParams = paramsList.get(0);
        }
        if (view != null) {
            view.enterRoom(currentParams);
        }
    }

    @Override
    public void exit() {
        if (routerListener != null) {
            routerListener.exit();
        }
    }

    private void validateParams() {
        if (paramsList == null) {
            throw new RuntimeException("paramsList is null, please call intiVideoInfoParams before operation");
        }
    }

    @Override
    public void destroy() {
        // Only the collaborators are dropped; paramsList and currentParams remain.
        view = null;
        routerListener = null;
    }
}
