/*
 * Base for the setting menu items: each subclass gives a title, a normal and a selected icon and a
 * selected flag, and its clickMenu acts through the listener set by setMenuActionListener.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.listener.IComponent;

public abstract class BaseMenu {
    Context mContext;
    /**
     * Null until setMenuActionListener is called.
     */
    IComponent mListener;

    BaseMenu(Context context) {
        mContext = context;
    }

    public void setMenuActionListener(IComponent listener) {
        mListener = listener;
    }

    public abstract String getMenuTitle();

    public abstract int getMenuIconId();

    public abstract int getSelectMenuIconId();

    public abstract boolean isSelect();

    public abstract void clickMenu();
}
