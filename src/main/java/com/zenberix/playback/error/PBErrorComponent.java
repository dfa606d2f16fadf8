/*
 * Shows a playback error as code and message text with a retry area and a back button, staying
 * hidden until showError is called. Retry asks the host to add the loading component, records a
 * statistics step, hides the error and requests a replay, in that order. Back asks the host to
 * exit.
 */
package com.zenberix.playback.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.error.ErrorComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.statistics.PlayerStatisticsHelper;
import com.zenberix.playback.ui.event.UIEventKey;

public class PBErrorComponent extends ErrorComponent {
    private TextView mErrorContainer;
    private TextView mErrorTxt;
    private ImageView back;

    public PBErrorComponent(Context context) {
        super(context);
    }


    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onInitView() {
        mErrorTxt = (TextView) findViewById(R.id.ayout_liveback_control_error_info_txt);
        mErrorContainer = (TextView) findViewById(R.id.ayout_liveback_control_error_info_container);
        back = (ImageView) findViewById(R.id.wzzb_component_error_back);

        // The component starts hidden, so nothing shows until showError.
        getView().setVisibility(View.GONE);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        mErrorContainer.setOnClickListener(v -> {
            // 重试时先显示加载组件
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable("serializable_data", ComponentKey.LOADING_COMPONENT);
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT, bundle);

            // Records the retry moment as statistics step "step0", using wall-clock time in
            // milliseconds.
            PlayerStatisticsHelper.saveStep("step0",System.currentTimeMillis());
            // The error is hidden before requestReplay, so an error raised again during the replay
            // is not cleared afterward by this handler.
            dismissError();
            requestReplay();
        });
        back.setOnClickListener(v -> {
            // No extra data goes with the exit request, so the bundle is null.
            notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EXIT, null);
        });
    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, so layout parameters on the layout's root are ignored; the
        // lint warning about that is suppressed.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_layout_pb_room_play_error, null);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
    }

    @Override
    public void showError(int code, String msg) {
        getView().setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.VISIBLE);
        // For example, code 500 and msg "timeout" give "code：500 errorMsg：timeout" with full-width
        // colons, and a null msg prints as "null".
        String errorInfo = "code：" + code + " errorMsg：" + msg;
        mErrorTxt.setText(errorInfo);
    }

    @Override
    public void dismissError() {
        getView().setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        // The text is cleared so that stale details never appear when the view is next shown.
        mErrorTxt.setText("");
    }
}
