/*
 * Setting item with a fixed title and icon and no selected state; a click sends the feedback
 * request event key to the listener with no bundle.
 */
package com.zenberix.playback.ui.component.setting.SettingItems;

import android.content.Context;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.event.UIEventKey;

public class FeedbackMenu extends BaseMenu {

    public FeedbackMenu(Context context) {
        super(context);
    }

    @Override
    public String getMenuTitle() {
        return "反馈";
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.wzzb_setting_ic_feedback;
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
            // feedback click event
            mListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK, null);
        }
    }
}
