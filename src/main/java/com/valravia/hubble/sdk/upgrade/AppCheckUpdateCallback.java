package com.valravia.hubble.sdk.upgrade;

import com.baijiahulian.common.networkv2.NetworkException;
import com.valravia.hubble.sdk.model.AppUpdateModel;

/**
 * Answer of HubbleStatisticsSDK.checkUpdate, on the caller's thread.
 */
public interface AppCheckUpdateCallback {
    void onSuccess(AppUpdateModel model);

    void onFailure(NetworkException exception);
}
