/*
 * One option of a survey question; LPSurveyOptionModel implements it.
 */
package com.zenberix.livecore.models.imodels;

public interface ISurveyOptionModel {

    String getKey();

    String getValue();

    boolean isAnswer();

    int getUserCount();
}
