/*
 * Presenter contract for the mentoring settings view; adds nothing to BasePresenter.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

interface MentoringSettingPresenter extends BasePresenter {


}
