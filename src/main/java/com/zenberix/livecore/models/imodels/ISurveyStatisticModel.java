/*
 * Survey answer counts, as an outer map from string keys to inner count maps.
 */
package com.zenberix.livecore.models.imodels;

import java.util.HashMap;
import java.util.Map;

public interface ISurveyStatisticModel {

    Map<String, HashMap<String, Integer>> getStatistics();
}
