/*
 * Reacts to eye-care toggles. It tells the host the new state and tints the overlay. For a toggle
 * that is not a refresh, it also plays a moon or sun animation, shows or hides the overlay and
 * saves the choice.
 */
package com.zenberix.playback.eyecare;

import android.content.Context;
import android.view.View;

import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.zenberix.playback.ui.component.eyeCare.EyeCareComponent;
import com.zenberix.playback.util.BlueFilterUtil;
import com.zenberix.playback.util.LoadSvgaUtil;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * <p>
 * Description:护眼组件
 * </p>
 */
public class PBEyeCareComponent extends EyeCareComponent {

    public PBEyeCareComponent(Context context) {
        super(context);
    }

    @Override
    protected void onEyeCareStateChange(boolean open, boolean byRefresh) {
        // The host is told of every change, refresh or not, with open boxed into a pooled bundle.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE,BundlePool.obtain(open));

        // A refresh only restores the tinted overlay, showing it even when open is false. It skips
        // the animation and the saved preference.
        if (byRefresh) {
            pbFlEyeCare.setVisibility(View.VISIBLE);
            pbFlEyeCare.setBackgroundColor(BlueFilterUtil.getColor(30));
            return;
        }

        sIEyeCare.setVisibility(View.VISIBLE);
        // The color is set before visibility changes; when closing, the overlay is tinted and then
        // hidden.
        pbFlEyeCare.setBackgroundColor(BlueFilterUtil.getColor(30));

        if (open) {
            LoadSvgaUtil.getInstance().loadSVGA(getContext(),
                    "class_open_eye_care_moon.svga", sIEyeCare);
            pbFlEyeCare.setVisibility(View.VISIBLE);
        } else {
            LoadSvgaUtil.getInstance().loadSVGA(getContext(),
                    "class_close_eye_care_sun.svga", sIEyeCare);
            pbFlEyeCare.setVisibility(View.GONE);
        }

        // 保存配置
        SharedPreferencesUtil.getInstance().putData(getContext(),
                PBConstants.SPKey.IS_EYE_CARE.getSpKey(), open);
    }

}
