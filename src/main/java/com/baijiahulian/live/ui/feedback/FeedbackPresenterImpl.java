/*
 * Links the feedback view to the live room held by the hosting LiveActivity. It builds and submits
 * the feedback record, reports clicks, supplies the stored phone number and opens the activity's
 * keyboard input. The activity arrives only through setRouter; until then each method does nothing
 * or returns an empty string. Network results go to the view, and destroy drops both references so
 * later results are discarded.
 */
package com.baijiahulian.live.ui.feedback;

import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.utils.LPNetWorkSubscribe;

import java.util.HashMap;

public class FeedbackPresenterImpl implements FeedbackPresenter2 {

    private FeedbackView view;
    private LiveActivity activity;

    public FeedbackPresenterImpl(FeedbackView view) {
        this.view = view;
    }

    private String getClassInfo() {
        if (activity == null || activity.getRoomParam() == null || activity.getRoomParam().roomInfo == null) return "";
        LiveConstants.RoomInfo info = activity.getRoomParam().roomInfo;
        return "";
    }

    @Override
    public void reportInfoType(String infoType) {
        if(activity != null && activity.getLiveRoom() != null) {
            // The click report carries the given info type and a fixed live_type of "0".
            HashMap<String, String> params = new HashMap<>();
            params.put("info_type", infoType);
            params.put("live_type", "0");
            activity.getLiveRoom().commonClickReport(params);
        }
    }

    @Override
    public void destroy() {
        this.view = null;
        this.activity = null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void submitFeedback2(String phone, String content) {
        if (activity == null) return;
        LPFeedbackInfo feedbackInfo = new LPFeedbackInfo();
        feedbackInfo.content = content;
        feedbackInfo.clazzInfo = getClassInfo();
        feedbackInfo.telephone = phone;
        feedbackInfo.partnerId = activity.getLiveRoom().getPartnerId();
        // The numeric room id is sent as its decimal string.
        feedbackInfo.roomId = String.valueOf(activity.getLiveRoom().getRoomId());

        // Each callback checks the view first, so results that arrive after destroy are dropped.
        activity.getLiveRoom().submitFeedback(feedbackInfo).subscribe(new LPNetWorkSubscribe<LPShortResult>() {
            @Override
            public void onSuccess(LPShortResult lpShortResult) {
                if (view != null) view.onSubmitSuccess();
            }

            @Override
            public void onDismissLoading() {
                if (view != null) view.onDismissLoading();
            }

            @Override
            public void onFailed(long l, String s) {
                if (view != null) view.onSubmitFailed(l, s);
            }

            @Override
            public void onShowLoading() {
                if (view != null) view.onShowLoading();
            }
        });
    }


    @Override
    public String getPhoneNumber() {
        return activity != null ? activity.getPhoneNumber() : "";
    }

    @Override
    public void setRouter(BaseRouter baseRouter) {
        // Because of this cast, the router must be a LiveActivity; any other BaseRouter throws
        // ClassCastException.
        this.activity = (LiveActivity) baseRouter;
    }

    @Override
    public void openInputEditor(LPConstants.InputType inputType, String inputStr) {
        if (activity != null) activity.showKeyboardInput(inputType, inputStr);
    }
}
