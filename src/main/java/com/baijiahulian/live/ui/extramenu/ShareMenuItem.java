/*
 * Menu entry that is never checked, uses one icon for both states, and on execute asks the
 * activity to navigate to sharing. It does nothing while no activity is set, and the dialog adds
 * it only when the "menu_share" argument is true.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.DrawableRes;

public class ShareMenuItem extends MenuItem2 {
    ShareMenuItem(Context context) {
        super(context);
    }

    @Override
    int getIconRes() {
        return DrawableRes.ic_share;
    }

    @Override
    int getSelectedIconRes() {
        return DrawableRes.ic_share;
    }

    @Override
    boolean isChecked() {
        return false;
    }

    @Override
    String getTitle() {
        return "分享";
    }

    @Override
    public void execute() {
        if (activity != null)
            activity.navigateToShare();
    }
}
