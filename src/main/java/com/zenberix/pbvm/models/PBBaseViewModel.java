package com.zenberix.pbvm.models;

import com.zenberix.pbvm.PBSDKContext;

/**
 * Base of the playback room's view models: they read the room through its SDK context.
 */
public class PBBaseViewModel {
    private final PBSDKContext pbsdkContext;

    public PBBaseViewModel(PBSDKContext pbsdkContext) {
        this.pbsdkContext = pbsdkContext;
    }

    public PBSDKContext getPBSDKContext() {
        return pbsdkContext;
    }
}
