/*
 * Implements the menu presenter by delegating to the LiveActivity received through setRouter and
 * to its live room. Until a router is set, actions do nothing and queries return false, or Gaotu
 * for the client type.
 */
package com.baijiahulian.live.ui.centerrightmenu;

import com.baijiahulian.live.ui.LiveConstants.ClientType;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

public class CenterRightMenuPresenterImpl implements CenterRightMenuPresenter {

    private CenterRightMenuView view;
    private LiveActivity activity;

    public CenterRightMenuPresenterImpl(CenterRightMenuView view) {
        this.view = view;
    }

    @Override
    public void startRecord() {
        if (activity != null) {
            activity.startCloudRecord();

            // Each started record is also reported to the live room as a dot event.
            activity.getLiveRoom().markDotEvent();
        }
    }

    @Override
    public void share() {
        if (activity != null) {
            // The share target is passed as this fixed string.
            activity.share("genshuixue");
        }
    }

    @Override
    public boolean isClassStarted3() {
        boolean result = false;

        if (activity != null) {
            result = activity.getLiveRoom().isClassStarted();
        }

        return result;
    }

    @Override
    public void markRepeatEvent() {
        if (activity != null) {
            activity.getLiveRoom().markDotTypeRepeatEvent();
        }
    }

    @Override
    public ClientType getClientType() {
        // This is the default when no activity is attached. The menu fragment shows its cloud area
        // only for Gsx, so that area stays hidden in this case.
        ClientType clientType = ClientType.Gaotu;

        if (activity != null) {
            clientType = activity.getClientType();
        }

        return clientType;
    }

    @Override
    public boolean getCloudRecordStatus() {
        boolean result = false;

        if (activity != null) {
            result = activity.getLiveRoom().getCloudRecordStatus();
        }

        return result;
    }

    @Override
    public boolean isParentRoom() {
        if (activity != null) {
            return activity.getLiveRoom().isParentRoom();
        } else {
            return false;
        }
    }

    @Override
    public boolean isLive() {
        return activity != null && activity.isLive();
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveActivity, and any other BaseRouter throws ClassCastException
        // here.
        this.activity = (LiveActivity) router;
    }

    /**
     * No subscriptions are kept, so the lifecycle methods are empty.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {

    }
}
