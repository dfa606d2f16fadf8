package com.zenberix.playback.ui.component.ppt;

import android.content.Context;

/**
 * The PPT window of a playback with courseware (entity type "1").
 */
public class PPTComponent extends BasePPTComponent {
    public PPTComponent(Context context) {
        super(context);
    }
}
