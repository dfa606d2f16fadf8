/*
 * Builds the feedback choices from the feedback_selectors string array, with one unselected item
 * for each entry, in resource order. An empty array gives an empty list, never null.
 */
package com.zenberix.playback.ui.feedback;

import android.content.Context;

import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackConfig {

    public static List<FeedbackItem> getFeedbackSelectors(Context context) {
        List<FeedbackItem> selectors = new ArrayList<>();
        String[] descArray = context.getResources().getStringArray(R.array.feedback_selectors);
        for (String desc : descArray) {
            FeedbackItem selector = new FeedbackItem();
            selector.isSelected = false;
            selector.desc = desc;
            selectors.add(selector);
        }
        return selectors;
    }
}
