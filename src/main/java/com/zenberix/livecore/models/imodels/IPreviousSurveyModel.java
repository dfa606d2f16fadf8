/*
 * Earlier surveys of the room, with the counts of right and wrong answers.
 */
package com.zenberix.livecore.models.imodels;

import java.util.List;

public interface IPreviousSurveyModel {

    List<ISurveyModel> getPreviousSurvey();

    int getRightCount();

    int getWrongCount();
}
