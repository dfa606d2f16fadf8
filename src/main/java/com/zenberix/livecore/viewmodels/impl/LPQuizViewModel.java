/*
 * Passes quiz requests and answers from the current user to the room server and exposes the
 * server's quiz start, end, solution and result streams unchanged, together with the room token.
 * It holds no subscriptions of its own, so destroy has nothing to release.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.viewmodels.QuizVM;

import io.reactivex.Observable;

/**
 * 刷题的viewmodel
 */
public class LPQuizViewModel extends LPBaseViewModel implements QuizVM {

    public LPQuizViewModel(LPSDKContext context) {
        super(context);
    }

    @Override
    public void destroy() {
        //没有自己的订阅
    }

    @Override
    public void sendReq() {
        // The request is keyed by the current user's number, so a current user must already be set
        // in the context.
        String number = getLPSDKContext().getCurrentUser().getNumber();
        getLPSDKContext().getRoomServer().sendQuizReq(number);
    }

    @Override
    public void sendSubmit(String pic) {
        // The answer string is passed to the room server as it is.
        getLPSDKContext().getRoomServer().sendQuizSubmit(pic);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        // Each getter returns the room server's stream directly; subscribers manage their own
        // disposal.
        return getLPSDKContext().getRoomServer().getObservableOfQuizStart();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizEnd();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizSolution();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return getLPSDKContext().getRoomServer().getObservableOfQuizRes();
    }

    @Override
    public String getRoomToken() {
        return getLPSDKContext().getRoomToken();
    }
}
