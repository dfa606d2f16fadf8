/*
 * A settings item with no selected state that opens the evaluation page through the controller.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;

/**
 * Evaluate the lesson (the host's comment page).
 */
public class EvaluateMenu extends BaseMenu {

    public EvaluateMenu(Context context) {
        super(context);
    }

    @Override
    public String getMenuTitle() {
        return "评价";
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_evaluate;
    }

    /**
     * Zero means there is no selected icon. This matches isSelect, which always returns false.
     */
    @Override
    public int getSelectMenuIconId() {
        return 0;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void clickMenu() {
        // The listener must be a ControllerComponent, or this cast throws ClassCastException.
        if (mListener != null) {
            ((ControllerComponent) mListener).showComment();
        }
    }
}
