/*
 * Declares survey handling: sendAnswer submits an answer list with a passedTime value, statistics
 * and incoming surveys arrive as Observables, and requestPreviousSurvey returns an Observable per
 * survey id.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;

import io.reactivex.Observable;

import java.util.List;

public interface SurveyVM {
    void sendAnswer(int id, String testId, String extra, List<String> answerList, int passedTime);
    Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic();
    Observable<ISurveyReceiveModel> getObservableOfSurveyReceive();
    Observable<IPreviousSurveyModel> requestPreviousSurvey(String surveyId);
    void destroy();
}
