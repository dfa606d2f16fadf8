package com.zenberix.livecore.models;

import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer counts of a survey: per question order, per option key.
 */
public class LPSurveyStatisticModel extends LPDataModel implements ISurveyStatisticModel {
    public HashMap<String, HashMap<String, Integer>> statistics = new HashMap<>();

    @Override
    public Map<String, HashMap<String, Integer>> getStatistics() {
        return statistics;
    }
}
