/*
 * Declares the two roles of the dot-marking menu: the view passes a chosen option index and its
 * text to the presenter, and tells the presenter when the menu closes.
 */
package com.zenberix.playback.ui.dotmenu;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class DotMenuContract {

    public interface Presenter extends BasePresenter {

        /**
         * 标记点
         *
         * @param index 点索引
         * @param dotContent 要插入的文字内容
         */
        void markPoint(int index, String dotContent);

        /**
         * 菜单选项点击后需要dismiss
         * 需要调用此函数恢复状态
         */
        void onDismiss();
    }

    /**
     * Adds nothing to BaseView, so a view only has to accept its presenter.
     */
    public interface View extends BaseView<Presenter> {

    }
}
