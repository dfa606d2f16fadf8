/*
 * One feedback option: its display text and whether the user has checked it.
 */
package com.baijiahulian.live.ui.feedback;

public class FeedbackItem {

    public String content;
    public boolean selected;
}
