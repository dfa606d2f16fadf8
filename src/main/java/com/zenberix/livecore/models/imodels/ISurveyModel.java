/*
 * One survey question: its order, its text and its answer options.
 */
package com.zenberix.livecore.models.imodels;

import java.util.List;

public interface ISurveyModel {

    List<ISurveyOptionModel> getOptionList();

    int getOrder();

    String getQuestion();
}
