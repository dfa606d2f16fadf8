/*
 * Gson model wrapping survey statistics, read from the survey_list key as a single statistics
 * object.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPSurveyStatisticModel;

public class LPResRoomSurveyStatisticWrapModel extends LPResRoomModel {

    @SerializedName("survey_list")
    public LPSurveyStatisticModel statisticModel;
}
