/*
 * Base type for rows in the extra menu, whose subclasses supply icons, a title, a checked state
 * and an action. The context comes from the constructor, and the activity must be set later
 * through setActivity before execute can reach it.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.activity.LiveActivity;

/**
 * 菜单选项
 **/
public abstract class MenuItem2 {
    Context context;
    /**
     * Package-private so subclasses read it directly; it stays null until setActivity is called.
     */
    LiveActivity activity;

    MenuItem2(Context context) {
        this.context = context;
    }

    public void setActivity(LiveActivity activity) {
        this.activity = activity;
    }

    abstract int getIconRes();

    abstract int getSelectedIconRes();

    abstract boolean isChecked();

    abstract String getTitle();

    public abstract void execute();
}
