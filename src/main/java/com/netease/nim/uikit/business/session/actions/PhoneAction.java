/*
 * Input-panel action that passes the phone-call drawable and label to BaseAction; a click only
 * shows a toast with that same label text.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.message.R;

public class PhoneAction extends BaseAction {

    public PhoneAction() {
        super(R.drawable.message_icon_dialogue_phone, R.string.input_panel_phone_call);
    }

    @Override
    public void onClick() {
        CommonUtilKt.showToast(R.string.input_panel_phone_call);
    }

}
