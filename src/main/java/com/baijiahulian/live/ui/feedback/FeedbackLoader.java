/*
 * Builds a fresh list of unselected FeedbackItem objects, one per string in the feedback options
 * array resource, in resource order. Each call creates new items, so no selection carries over.
 */
package com.baijiahulian.live.ui.feedback;

import android.content.Context;

import com.baijiahulian.live.ui.ArrayIds;

import java.util.ArrayList;
import java.util.List;

public class FeedbackLoader {

    public static List<FeedbackItem> loadFeedbackItems(Context context) {
        List<FeedbackItem> mResult = new ArrayList<>();

        String[] content = context.getResources().getStringArray(ArrayIds.feedback_options);

        for (String str : content) {
            FeedbackItem item = new FeedbackItem();
            item.selected = false;
            item.content = str;
            mResult.add(item);
        }
        return mResult;
    }
}
