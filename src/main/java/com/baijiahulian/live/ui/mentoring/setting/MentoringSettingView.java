package com.baijiahulian.live.ui.mentoring.setting;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * MentoringSettingView 的对外提供的借口
 */
public interface MentoringSettingView extends BaseView<MentoringSettingPresenter> {


}
