/*
 * Setting item that opens the screen projection guide; it keeps the window width passed in at
 * construction and forwards it to ControllerComponent.showProjectionScreenDialog when clicked.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import android.os.Bundle;

import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;

public class ProjectionScreenMenu extends BaseMenu {

    private int windowParamsWidth;

    public ProjectionScreenMenu(Context context, int windowParamsWidth) {
        super(context);
        this.windowParamsWidth = windowParamsWidth;
    }

    @Override
    public String getMenuTitle() {
        return "投屏指南";
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_touping;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_setting_ic_touping;
    }

    /**
     * Needs setMenuActionListener to have been given a ControllerComponent first, since the
     * listener is cast and used directly.
     */
    @Override
    public void clickMenu() {
        // The width is sent under the int_data_2 key of a Bundle taken from BundlePool.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data_2", windowParamsWidth);
        ((ControllerComponent) mListener).showProjectionScreenDialog(bundle);
    }
}
