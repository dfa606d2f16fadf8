/*
 * Error overlay that starts hidden, appears with a message through showError and hides again
 * through dismissError. Retry clears the overlay and asks for a replay with a pooled Bundle. The
 * back image sends a component event with a null Bundle. onInitView must run before showError,
 * dismissError or onInitListeners, because all of them use the views it looks up.
 */
package com.zenberix.playback.ui.component.error.hk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.error.ErrorComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.log.BJLog;

public class HKErrorComponent extends ErrorComponent {
    private TextView errorMsg;

    private LinearLayout errorRetry;

    private ImageView back;

    public HKErrorComponent(Context context) {
        super(context);
    }

    @Override
    public void showError(String msg) {
        BJLog.e("showError");
        getView().setVisibility(View.VISIBLE);
        errorMsg.setText(msg);
    }

    @Override
    public void dismissError() {
        errorMsg.setText("");
        getView().setVisibility(View.GONE);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_error, null);
    }

    @Override
    protected void onInitView() {
        errorMsg = (TextView) findViewById(R.id.error_msg);
        errorRetry = (LinearLayout) findViewById(R.id.error_retry);
        back = (ImageView) findViewById(R.id.wzzb_component_error_back);
        // Starting hidden means the overlay becomes visible only through showError.
        getView().setVisibility(View.GONE);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // dismissError runs before requestReplay, so the overlay is already gone when the replay
        // request is made.
        errorRetry.setOnClickListener(v -> {
            dismissError();
            requestReplay(BundlePool.obtain());

        });

        // close event
        back.setOnClickListener(v -> notifyComponentEvent(-80012, null));
    }

    @Override
    public void destroy() {
        super.destroy();
    }

}
