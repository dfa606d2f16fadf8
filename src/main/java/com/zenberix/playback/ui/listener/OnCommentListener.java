package com.zenberix.playback.ui.listener;

import android.content.Context;

/**
 * The host's course evaluation.
 */
public interface OnCommentListener {
    void showComment(Context context);

    /**
     * Whether the evaluate entry is open for the lesson.
     */
    boolean getCurrentCommentStatus(String lessonId);
}
