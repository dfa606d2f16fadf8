/*
 * Gson model for the list of earlier surveys plus the user's own medal counts, handed to callers
 * through the previous-survey interface.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPSurveyModel;
import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyModel;

import java.util.ArrayList;
import java.util.List;

public class LPResRoomPreviousSurveyModel extends LPResRoomModel implements IPreviousSurveyModel {

    @SerializedName("survey_list")
    public List<LPSurveyModel> surveyList;

    /**
     * The gold medal count key fills the value returned by getRightCount, and the silver medal
     * count key fills getWrongCount.
     */
    @SerializedName("gold_medal_count")
    public int selfRightCount;

    @SerializedName("silver_medal_count")
    public int selfWrongCount;

    /**
     * Copies the surveys into a fresh List of the interface type, because a List of LPSurveyModel
     * cannot be returned as a List of ISurveyModel. surveyList must not be null, since addAll
     * throws NullPointerException on null.
     */
    @Override
    public List<ISurveyModel> getPreviousSurvey() {
        List<ISurveyModel> previousSurveyModels = new ArrayList<>();
        previousSurveyModels.addAll(surveyList);
        return previousSurveyModels;
    }

    @Override
    public int getRightCount() {
        return selfRightCount;
    }

    @Override
    public int getWrongCount() {
        return selfWrongCount;
    }
}
