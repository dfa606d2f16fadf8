/*
 * Base class for the eye-care filter component. Subclasses decide how the filter is shown through
 * onEyeCareStateChange, while this class decides when to call it. In initData, a stored preference
 * turns the filter on at once. Otherwise, on the first call only, an evening or night prompt
 * offers to enable the filter and saves the choice. Later changes from settings arrive as the
 * CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE event.
 */
package com.zenberix.playback.ui.component.eyeCare;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valravia.android.zenberix_basesdk.util.CommonDialog;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.Calendar;

public abstract class EyeCareComponent extends BaseComponent {

    protected SVGAImageView sIEyeCare;
    protected FrameLayout pbFlEyeCare;
    /**
     * The flag is kept per instance, so a new component shows the prompt again while the
     * preference is still off.
     */
    protected boolean isFirstIn = true;

    public EyeCareComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.EYE_CARE_COMPONENT;
    }

    @Override
    protected void initData() {
        // The preference is read from the PBConstants key with a default of false, so a missing
        // entry counts as off.
        if (SharedPreferencesUtil.getInstance().getBoolean(getContext(), PBConstants.SPKey.IS_EYE_CARE.getSpKey(),
                false)) {
            // isInit is true here, which marks the restore-from-preference path as distinct from
            // the user accepting the prompt.
            onEyeCareStateChange(true, true);
        } else {
            // isFirstIn is cleared only after the prompt path runs, so repeated initData calls
            // while the preference is off do not prompt again. Once the preference is on, the
            // prompt is skipped regardless.
            if (isFirstIn){
                onEyeCareNotice();
                isFirstIn=false;
            }
        }
    }

    private void onEyeCareNotice() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The prompt appears only from 20:00 through 06:59 local time. For example, hour 21 or
        // hour 6 shows it, while hour 7 or hour 19 returns early.
        if (hour >= 7 && hour < 20) {
            return;
        }
        Dialog quitDialog = CommonDialog.getInstance(getContext())
                .title(getContext().getResources().getString(R.string.liveback_state_enter_room))
                .content(getContext().getResources().getString(R.string.liveback_eye_care_notice_content))
                .positiveText(getContext().getResources().getString(R.string.liveback_eye_care_notice_ok))
                .negativeText(getContext().getResources().getString(R.string.liveback_eye_care_notice_cancel))
                .cancelAble(true)
                .setAlertListener(new CommonDialog.AlertListener() {
                    @Override
                    public void ok() {
                        // The filter is turned on before the preference is written. Cancel does
                        // nothing and leaves the preference unset, so a later instance may prompt
                        // again.
                        onEyeCareStateChange(true, false);
                        SharedPreferencesUtil.getInstance().putData(getContext(), PBConstants.SPKey.IS_EYE_CARE.getSpKey(),
                                true);
                    }

                    @Override
                    public void cancel() {

                    }
                });
        quitDialog.show();
        VdsAgent.showDialog(quitDialog);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);

        switch (eventCode) {
            // eye care state change
            case UIEventKey.CUSTOM_CODE_REQUEST_SETTING_EYE_CARE_CHANGE:
                // The first flag is the new state and the second is the init flag, matching
                // onEyeCareStateChange. The bundle must be non-null for this event.
                onEyeCareStateChange(bundle.getBoolean("bool_data_1"),
                        bundle.getBoolean("bool_data_2"));
                break;
        }
    }

    /**
     * Called with isInit true when restoring from preferences and false when the user accepts the
     * prompt. Settings events pass whatever the sender put in bool_data_2.
     */
    protected abstract void onEyeCareStateChange(boolean eyeCareState, boolean isInit);

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_eye_care, null, false);
    }

    @Override
    protected void onInitView() {
        pbFlEyeCare = findViewById(R.id.activity_playback_eye_care);
        sIEyeCare = findViewById(R.id.activity_playback_eye_care_svga);
    }

    @Override
    protected void onInitListeners() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
    }

    @Override
    protected void onViewMeasuredOver() {

    }
}
