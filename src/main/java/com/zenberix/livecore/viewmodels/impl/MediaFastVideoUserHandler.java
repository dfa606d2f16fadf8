/*
 * Wraps LPMediaViewModel.handleFastVideoUser as an RxJava map step that handles each media model
 * and passes the same object on.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.models.LPMediaModel;

import io.reactivex.functions.Function;

public final class MediaFastVideoUserHandler implements Function {
    /**
     * Holds no state, so one shared instance can serve every stream.
     */
    public static final MediaFastVideoUserHandler instance = new MediaFastVideoUserHandler();

    private MediaFastVideoUserHandler() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        LPMediaModel fastVideoUserModel = (LPMediaModel) obj;
        LPMediaViewModel.handleFastVideoUser(fastVideoUserModel);
        return fastVideoUserModel;
    }
}
