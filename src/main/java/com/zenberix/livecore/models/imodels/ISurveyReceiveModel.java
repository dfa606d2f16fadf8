/*
 * A received survey message that wraps the single survey it delivers.
 */
package com.zenberix.livecore.models.imodels;


public interface ISurveyReceiveModel {

    ISurveyModel getSurvey();
}
