/*
 * Setting item that toggles the chat area; its title text and selected state both follow the
 * isClose flag given at construction, and a click hands that flag to
 * ControllerComponent.setChatControl.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.controller.ControllerComponent;

public class ControlChatMenu extends BaseMenu {

    private boolean isClose;

    public ControlChatMenu(Context context, boolean isClose) {
        super(context);
        this.isClose = isClose;
    }

    @Override
    public String getMenuTitle() {
        return isClose ? "开启讨论区" : "关闭讨论区";
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_control_chat;
    }

    @Override
    public int getSelectMenuIconId() {
        return R.drawable.wzzb_setting_ic_control_chat_open;
    }

    @Override
    public boolean isSelect() {
        return isClose;
    }

    /**
     * Passes the construction-time flag unchanged, and the field is not updated here. The listener
     * must be a ControllerComponent, or the cast throws ClassCastException.
     */
    @Override
    public void clickMenu() {
        if (mListener != null) {
            ControllerComponent controllerComponent = (ControllerComponent) mListener;
            controllerComponent.setChatControl(isClose);
        }
    }
}
