package com.zenberix.playback.ui.feedback;

/**
 * One feedback choice: its text and whether the user has ticked it.
 */
public class FeedbackItem {
    public boolean isSelected;
    public String desc;
}
