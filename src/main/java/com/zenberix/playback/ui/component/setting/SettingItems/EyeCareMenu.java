/*
 * Setting item for eye-care mode whose selected state comes from the constructor; a click asks
 * ControllerComponent to switch the mode through a pooled Bundle.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;
import android.os.Bundle;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class EyeCareMenu extends BaseMenu {
    private boolean isSelect;

    public EyeCareMenu(Context context, boolean isSelect) {
        super(context);
        this.isSelect = isSelect;
    }

    @Override
    public String getMenuTitle() {
        return "护眼模式";
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_eye_care_close;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_setting_ic_eye_care_open;
    }

    @Override
    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public void clickMenu() {
        if (mListener != null) {
            ControllerComponent controllerComponent = (ControllerComponent) mListener;

            // The Bundle comes from BundlePool rather than being newly created. bool_data_1
            // carries the requested new state, so a menu built with isSelect true sends false,
            // while bool_data_2 is always false from here.
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("bool_data_1", !isSelect);
            bundle.putBoolean("bool_data_2", false);
            controllerComponent.changeEyeCareStatus(bundle);
        }
    }
}
