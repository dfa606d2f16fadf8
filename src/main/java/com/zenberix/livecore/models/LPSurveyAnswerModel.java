/*
 * Holds one user's survey answer: the question order, the user's name and number, the chosen
 * options and a result code.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPSurveyAnswerModel extends LPDataModel{

    /**
     * answer : ["A","B"]
     * result : 2
     * order : 1
     * number : 139
     */

    public int order;
    public String username;

    /**
     * Sets every field directly, so an answer can be built without JSON.
     */
    public LPSurveyAnswerModel(int order, String username, String userNumber, List<String> answer, int result) {
        this.order = order;
        this.username = username;
        this.userNumber = userNumber;
        this.answer = answer;
        this.result = result;
    }

    @SerializedName("number")
    public String userNumber;

    public List<String> answer;

    public int result;
}
