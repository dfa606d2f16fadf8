/*
 * One answer option of a survey question as the server's JSON carries it. Gson fills the public
 * fields by their serialized names, and each ISurveyOptionModel getter returns its field
 * unchanged.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.ISurveyOptionModel;

public class LPSurveyOptionModel extends LPDataModel implements ISurveyOptionModel {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("is_answer")
    public boolean isAnswer;
    @SerializedName("user_count")
    public int userCount;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isAnswer() {
        return isAnswer;
    }

    @Override
    public int getUserCount() {
        return userCount;
    }
}
