/*
 * Setting item that asks for the dot list to open: a click sends the mark dot list request event
 * key to the listener with a null bundle.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.event.UIEventKey;

public class MarkDotMenu extends BaseMenu {

    public MarkDotMenu(Context context) {
        super(context);
    }

    @Override
    public String getMenuTitle() {
        return "标记列表";
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_more_menu_dot;
    }

    /**
     * Returns zero as no selected icon, which matches isSelect always returning false.
     */
    @Override
    public int getSelectMenuIconId() {
        return 0;
    }

    @Override
    public void clickMenu() {
        if (mListener != null) {
            // open dot list event
            mListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_MARK_DOT_LIST, null);
        }
    }
}
