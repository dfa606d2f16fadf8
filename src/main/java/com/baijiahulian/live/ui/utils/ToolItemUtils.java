package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shortcut items of the room's tool rows (a word the user taps to send).
 */
public class ToolItemUtils {

    public interface OnToolItemListener {
        void onItemClick(String content);
    }

    /** A tappable item showing content, handing it to listener when tapped. */
    static TextView createItem(Context context, final String content, final OnToolItemListener[] listener) {
        TextView item = new TextView(context);
        item.setText(content);
        item.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(context, 8);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            if (listener[0] != null) {
                listener[0].onItemClick(content);
            }
        });
        return item;
    }
}
