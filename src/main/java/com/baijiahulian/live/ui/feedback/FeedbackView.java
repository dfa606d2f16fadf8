/*
 * Callbacks a presenter uses to report a feedback submission's progress and outcome back to the
 * screen.
 */
package com.baijiahulian.live.ui.feedback;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface FeedbackView extends BaseView<FeedbackPresenter2> {

    void onShowLoading();

    void onDismissLoading();

    void onSubmitSuccess();

    void onSubmitFailed(long err, String msg);
}
