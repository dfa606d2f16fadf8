package com.zenberix.livecore.manager;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the room's notifications one at a time; show replaces the one on screen.
 */
class LPNotificationToast {

    private final Context context;
    private Toast toast;

    LPNotificationToast(Context context) {
        this.context = context.getApplicationContext();
    }

    /** duration below 0 means the short length. */
    void show(String content, int duration) {
        hide();
        toast = Toast.makeText(context, content, duration < 0 ? Toast.LENGTH_SHORT : duration);
        toast.show();
    }

    void hide() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
