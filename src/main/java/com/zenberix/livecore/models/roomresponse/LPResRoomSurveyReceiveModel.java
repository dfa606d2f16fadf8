/*
 * Gson model for a received survey, exposed through the survey receive interface.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;

public class LPResRoomSurveyReceiveModel extends LPResRoomModel implements ISurveyReceiveModel {

    /**
     * The survey_list key maps to a single survey object here, not a list, and getSurvey returns
     * it as the interface type.
     */
    @SerializedName("survey_list")
    public LPSurveyModel surveyModel;

    @Override
    public ISurveyModel getSurvey() {
        return surveyModel;
    }
}
