/*
 * Abstract video view whose only constructor passes the context to BaseVideoView.
 */
package com.zenberix.playback.ui.widget;

import android.content.Context;

public abstract class VideoView extends BaseVideoView {

    public VideoView(Context context) {
        super(context);
    }
}
