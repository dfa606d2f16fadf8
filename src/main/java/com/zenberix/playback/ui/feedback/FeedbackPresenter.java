/*
 * Sends the user's feedback and reports side actions through the router and the statistics
 * service. submitFeedback gathers the player's video details, a device description and the entered
 * text into a JSON body. It posts this to the feedback host for the current player environment and
 * reports the outcome back to the view. Most actions do nothing until setRouter has supplied a
 * router, and destroy clears both the view and the router, so any reply that arrives later is
 * dropped.
 */
package com.zenberix.playback.ui.feedback;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.util.DeviceUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.HashMap;
import java.util.Objects;

public class FeedbackPresenter implements FeedbackContract.Presenter {

    private IComponent mRouterListener;
    private FeedbackContract.View mView;

    public FeedbackPresenter(FeedbackContract.View view) {
        this.mView = view;
    }

    @Override
    public void submitFeedback(String phone, String content, String appVersion) {
        // Nothing is sent until a router has been set.
        if (mRouterListener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Throws NullPointerException when the status getter has no video info, so this call only
        // works once a video is loaded.
        params.put("partnerId", String.valueOf(Objects.requireNonNull(mView.getStatusGetter().getVideoInfo()).getPartnerId()));
        params.put("content", content);
        params.put("telephone", phone);
        params.put("roomId", mView.getStatusGetter().getVideoInfo().getClassId());
        params.put("classInfo", mView.getStatusGetter() != null ? mView.getStatusGetter().getVideoInfo().getTitle() : "");
        params.put("deviceVersion", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel() + " android" + DeviceUtil.getSystemVersion());
        // clientType and type are fixed values sent with every submission.
        params.put("clientType", "4");
        params.put("type", "2");
        params.put("appVersion", appVersion);

        String json = LPJsonUtils.toString(params);
        // The player environment type indexes HOST_FEED, so an environment of type 1 posts to the
        // second host with /feedback/submit appended.
        String url = PBConstants.HOST_FEED[PlayerConstants.PLAYER_ENV.getType()] + "/feedback/submit";
        OkCore.<String>post(url)
                .upJson(json)
                .converter(new JsonConvert<String>(String.class))
                .execute(new OkResSubscribe<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // destroy may have cleared the view before the reply arrives, so the
                        // callback checks it first.
                        if (mView != null) {
                            mView.onSubmitSuccess();
                        }
                    }

                    @Override
                    public void onFailed(long error_code, String msg) {
                        if (mView != null) {
                            mView.onSubmitFailed(error_code,msg);
                        }
                    }
                });
    }

    @Override
    public void commonClick(String info) {
        if (mRouterListener != null) {
            // The click is reported only once a router is set, and live_type is always 1.
            HashMap<String, String> params = new HashMap<>();
            params.put("info_type", info);
            params.put("live_type", "1");
            PBActionStatistics.getInstance().commonClickReport(params);
        }
    }

    @Override
    public void showKeyboardInput(LPConstants.InputType type, String content) {
        if (mRouterListener != null) {
            Bundle data = BundlePool.obtain();
            // The input type is stored as a Serializable under int_arg1, and the content text goes
            // under int_arg2.
            data.putSerializable("int_arg1", type);
            data.putString("int_arg2", content);
            // 弹出键盘输入框
            mRouterListener.onComponentEvent(-60005, data);
        }
    }

    @Override
    public String getPhoneNumber() {
        return "";
    }

    @Override
    public void setRouter(BaseRouter r) {
        this.mRouterListener = (IComponent) r;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {
        // After this, callbacks and calls that need the router do nothing.
        this.mView = null;
        this.mRouterListener = null;
    }
}
