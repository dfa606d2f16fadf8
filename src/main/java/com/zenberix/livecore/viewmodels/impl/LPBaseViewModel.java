package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;

/**
 * Base of the room's view models: each one works on the room's context.
 */
public class LPBaseViewModel {

    private LPSDKContext sdkContext;

    public LPBaseViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public LPSDKContext getLPSDKContext() {
        return sdkContext;
    }

    /** Called once the room has launched (and again after each re-login). */
    public void onRoomLaunchSuccess() {
    }

    /** Called when the room is left; subscriptions are released here. */
    public void onDestroy() {
    }
}
