package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.LPJsonModel;

import g.c.i_2;

public interface QuizVM {
    void sendReq();

    void sendSubmit(String quizId);

    /**
     * All four quiz getters share LPJsonModel, so only the getter chosen tells events apart.
     */
    i_2<LPJsonModel> getObservableOfQuizStart();

    i_2<LPJsonModel> getObservableOfQuizRes();

    i_2<LPJsonModel> getObservableOfQuizSolution();

    i_2<LPJsonModel> getObservableOfQuizEnd();

    String getRoomToken();

    void destroy();
}
