/*
 * Menu entry for eye-care mode. Its checked state is the flag passed at construction, which makes
 * the adapter use the checked icon and text color. execute passes the inverted flag to the
 * activity's onMicrophoneToggled and stores it in shared preferences under the eye-care key. It
 * does nothing while no activity is set.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;

import com.baijiahulian.live.ui.DrawableRes;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.zenberix.livecore.context.LPConstants;

public class EyeCareMenuItem extends MenuItem2 {

    private boolean isEyeCareOn;

    public EyeCareMenuItem(Context context, boolean isEyeCareOn) {
        super(context);
        this.isEyeCareOn = isEyeCareOn;
    }

    @Override
    int getIconRes() {
        return DrawableRes.ic_eye_care;
    }

    @Override
    int getSelectedIconRes() {
        return DrawableRes.ic_eye_care_checked;
    }

    @Override
    boolean isChecked() {
        return isEyeCareOn;
    }

    @Override
    String getTitle() {
        return "护眼模式";
    }

    @Override
    public void execute() {
        if (activity != null) {
            // isEyeCareOn is not changed here, so this item's checked state stays as it was
            // constructed.
            activity.onMicrophoneToggled(!isEyeCareOn);
            SharedPreferencesUtil.getInstance().putData(context, LPConstants.SPKey.IS_EYE_CARE.getSpKey(), !isEyeCareOn);
        }
    }
}
