/*
 * Holds a survey question with its order, text, answer count and options, as in the sample, and
 * exposes them through ISurveyModel.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.imodels.ISurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyOptionModel;

import java.util.ArrayList;
import java.util.List;

public class LPSurveyModel implements ISurveyModel {

    /**
     * answer_count : 27
     * order : 1
     * question : 原点(0,0)的坐标最小？
     * option_list : [{"content":"第1象限","option":"A"},{"content":"第2象限","option":"B"},
     * {"content":"第3象限","option":"C"},{"content":"第4象限","option":"D"}]
     */

    @SerializedName("answer_count")
    public int answerCount;

    public int order;

    public String question;

    @SerializedName("option_list")
    public List<LPSurveyOptionModel> optionList;

    /**
     * Copies optionList into a new ArrayList typed by the interface, so adding or removing entries
     * in the returned list does not change this model.
     */
    @Override
    public List<ISurveyOptionModel> getOptionList() {
        return new ArrayList<ISurveyOptionModel>(optionList);
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getQuestion() {
        return question;
    }
}
