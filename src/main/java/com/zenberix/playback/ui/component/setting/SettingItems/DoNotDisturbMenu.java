/*
 * A settings item whose icon follows the do-not-disturb state it was built with; a click does not
 * flip that state itself but asks the listener for the opposite value.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * Do-not-disturb on or off while watching.
 */
public class DoNotDisturbMenu extends BaseMenu {
    /**
     * This is set only in the constructor and nothing here changes it, so the icon changes only
     * when a new menu is built.
     */
    private boolean isSelect;

    public DoNotDisturbMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    public String getMenuTitle() {
        return "勿扰模式";
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_dnd_close;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_setting_ic_dnd_open;
    }

    @Override
    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public void clickMenu() {
        // Without a listener the click does nothing. The bundle carries the requested new state,
        // e.g. true when the mode is now off.
        if (mListener != null) {
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("bool_data_1", !isSelect);
            mListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_DND_CHANGE, bundle);
        }
    }
}
