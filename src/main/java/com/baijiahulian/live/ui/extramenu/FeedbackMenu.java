/*
 * Menu entry titled for feedback that is never checked and uses the same icon in both states.
 * Running it calls the activity's onTimeUp when an activity is set, and the dialog also reports
 * click type "337" for it.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.DrawableRes;

public class FeedbackMenu extends MenuItem2 {

    public FeedbackMenu(Context context) {
        super(context);
    }

    @Override
    int getIconRes() {
        return DrawableRes.ic_feedback;
    }

    @Override
    int getSelectedIconRes() {
        return DrawableRes.ic_feedback;
    }

    @Override
    boolean isChecked() {
        return false;
    }

    @Override
    String getTitle() {
        return "反馈";
    }

    @Override
    public void execute() {
        if (activity != null)
            activity.onTimeUp();
    }
}
