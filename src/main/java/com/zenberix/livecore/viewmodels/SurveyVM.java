package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;

import g.c.i_2;

import java.util.List;

public interface SurveyVM {
    /**
     * The int id and the String testId are separate parameters, and answers are passed as a list
     * of Strings.
     */
    void sendAnswer(int id, String testId, String extra, List<String> answerList, int passedTime);
    i_2<ISurveyStatisticModel> getObservableOfAnswerStatistic();
    i_2<ISurveyReceiveModel> getObservableOfSurveyReceive();
    i_2<IPreviousSurveyModel> requestPreviousSurvey(String surveyId);
    void destroy();
}
