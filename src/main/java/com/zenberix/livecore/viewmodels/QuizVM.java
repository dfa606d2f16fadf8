/*
 * Declares quiz traffic: sendReq and sendSubmit by quiz id go out, while start, result, solution
 * and end events each arrive as an LPJsonModel Observable.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.LPJsonModel;

import io.reactivex.Observable;

public interface QuizVM {
    void sendReq();

    void sendSubmit(String quizId);

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizRes();

    Observable<LPJsonModel> getObservableOfQuizSolution();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    String getRoomToken();

    void destroy();
}
