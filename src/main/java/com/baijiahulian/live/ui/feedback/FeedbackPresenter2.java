/*
 * The operations the feedback dialog asks of its presenter: submitting feedback, reading the
 * stored phone number, reporting a click type and opening an external text editor.
 */
package com.baijiahulian.live.ui.feedback;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.context.LPConstants;

interface FeedbackPresenter2 extends BasePresenter {

    void submitFeedback2(String phone, String content);

    String getPhoneNumber();

    void reportInfoType(String infoType);

    void openInputEditor(LPConstants.InputType inputType, String inputStr);
}
