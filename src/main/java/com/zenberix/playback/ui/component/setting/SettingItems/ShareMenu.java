/*
 * Setting item for sharing with a fixed title and icon and no selected state; a click calls
 * shareOption on the listener.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;

public class ShareMenu extends BaseMenu {

    public ShareMenu(Context context) {
        super(context);
    }

    @Override
    public String getMenuTitle() {
        return "分享";
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_share;
    }

    @Override
    public int getSelectMenuIconId() {
        return 0;
    }

    @Override
    public void clickMenu() {
        // Does nothing until a listener is set; a listener that is not a ControllerComponent makes
        // the cast throw ClassCastException.
        if (mListener != null) {
            ControllerComponent controllerComponent = (ControllerComponent) mListener;
            controllerComponent.shareOption();
        }
    }
}
