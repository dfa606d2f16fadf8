/*
 * Groups the presenter and view interfaces of the dot list screen: the presenter seeks playback,
 * deletes dots, gives the tutor and student dot lists, reports events and handles dismissal, while
 * the view only learns whether a dot delete succeeded or failed.
 */
package com.zenberix.playback.ui.dotlist;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.playback.model.PBDotModel;

import java.util.List;

public class PBDotListContract {

    public interface Presenter extends BasePresenter {
        void seekTo(int time);

        void seekTo(int startTime, int seekMode);

        void deleteAction(int deleteNum);

        void deleteDot(PBDotModel dotModel);

        void deleteListOk(int deleteCount);

        List<PBDotModel> getTutorsDotList();

        List<PBDotModel> getStuDotList();

        void onEventReport(String stuDot);

        void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
        void deleteDotSuccess();

        void deleteDotFailed();
    }
}
