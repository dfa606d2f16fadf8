/*
 * Backs the feedback screen. It reports click statistics, forwards keyboard-input requests to the
 * host component, and posts submitted feedback as JSON to a feedback service whose host depends on
 * the player environment. Every action needs the router set through setRouter and returns early
 * once destroy has cleared it. A submit's result goes back to the view only if the view is still
 * attached.
 */
package com.zenberix.playback.feedback;

import com.zenberix.playback.ui.feedback.FeedbackContract;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.request.PostRequest;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.util.DeviceUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.HashMap;

public class FeedbackPresenter implements FeedbackContract.Presenter {
    private FeedbackContract.View mView;

    /**
     * Set by setRouter through a cast, so the router passed in must implement IComponent or a
     * ClassCastException is thrown.
     */
    private IComponent mRouterListener;

    public FeedbackPresenter(FeedbackContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        // Clearing both references turns later actions into no-ops and lets pending network
        // callbacks drop their result.
        mView = null;
        mRouterListener = null;
    }

    @Override
    public void setRouter(BaseRouter router) {
        mRouterListener = (IComponent) router;
    }

    @Override
    public String getPhoneNumber() {
        // Always returns an empty string.
        return "";
    }

    @Override
    public void commonClick(String type) {
        if (mRouterListener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // live_type is fixed at "1" for every click reported here.
        params.put("info_type", type);
        params.put("live_type", "1");
        PBActionStatistics.getInstance().commonClickReport(params);
    }

    @Override
    public void showKeyboardInput(LPConstants.InputType inputType, String content) {
        if (mRouterListener == null) {
            return;
        }
        Bundle bundle = BundlePool.obtain();
        // Keys as stored: the input type goes under "int_arg1" and the text under "int_arg2", and
        // the receiver reads them by these names.
        bundle.putSerializable("int_arg1", inputType);
        bundle.putString("int_arg2", content);
        mRouterListener.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SETTING_FEED_BACK_INPUT, bundle);
    }

    @Override
    public void submitFeedback(String phoneNumber, String feedbackDesc, String appVersion) {
        if (mRouterListener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Partner id, room number and title all come from the view's custom info.
        params.put("partnerId", String.valueOf(mView.getStatusGetter().getCustomInfo().partnerId));
        params.put("content", feedbackDesc);
        params.put("telephone", phoneNumber);
        params.put("roomId", mView.getStatusGetter().getCustomInfo().curRoomNumber);
        String classInfo = "";
        if (mView.getStatusGetter() != null) {
            classInfo = mView.getStatusGetter().getCustomInfo().title;
        }
        params.put("classInfo", classInfo);
        // For example, brand "Brand", model "M1" and version "10" give "Brand M1 android10", with
        // no space before the version.
        String deviceVersion = DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel() + " android" + DeviceUtil.getSystemVersion();
        params.put("deviceVersion", deviceVersion);
        params.put("clientType", "4");
        params.put("type", "2");
        params.put("appVersion", appVersion);
        // The environment type indexes HOST_FEED to pick the host, and the path is appended to it.
        // The body is the params map serialized to JSON, and the response is converted to a plain
        // String.
        String url = PBConstants.HOST_FEED[PlayerConstants.PLAYER_ENV.getType()] + "/feedback/submit";
        ((PostRequest) ((PostRequest) OkCore.post(url)
                .upJson(LPJsonUtils.toString(params)))
                .converter(new JsonConvert<>(String.class)))
                .execute(new OkResSubscribe<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // mView is null if destroy ran while the request was in flight, and the
                        // result is then dropped.
                        if (mView == null) {
                            return;
                        }
                        mView.onSubmitSuccess();
                    }

                    @Override
                    public void onFailed(long code, String message) {
                        if (mView == null) {
                            return;
                        }
                        mView.onSubmitFailed(code, message);
                    }
                });

    }
}
