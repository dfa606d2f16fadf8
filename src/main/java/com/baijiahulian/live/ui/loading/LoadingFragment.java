/*
 * The views stay null until init looks them up. showProgress and showError therefore ignore calls
 * that the presenter's launch listener makes before the layout exists. The exit button stays
 * hidden until showError, and its tap goes to the presenter, so setPresenter must have run first.
 */
package com.baijiahulian.live.ui.loading;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * The room's loading view: progress of the launch steps, then either the room (the screen hides
 * this view) or the launch error with a button that leaves the room.
 */
public class LoadingFragment extends BaseFragment implements BaseView<LoadingPresenterImpl> {

    private LoadingPresenterImpl presenter;
    private ProgressBar progressBar;
    private TextView hintView;
    private TextView exitButton;

    @Override
    public void setPresenter(LoadingPresenterImpl presenter) {
        this.presenter = presenter;
        setBasePresenter(presenter);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_loading;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        progressBar = (ProgressBar) query.id(IdRes.loading_progress).view();
        hintView = (TextView) query.id(IdRes.loading_hint).view();
        exitButton = (TextView) query.id(IdRes.loading_exit).view();
        hintView.setText(getString(StringRes.loading_entering));
        exitButton.setVisibility(View.GONE);
        // The click goes through the presenter's exit, which does nothing once the presenter's
        // router is cleared.
        exitButton.setOnClickListener(v -> presenter.exit());
    }

    public void showProgress(int step, int totalSteps, String msg) {
        if (hintView == null) return;
        // A negative step or a non-positive total leaves the bar as it is. The presenter sends -1
        // and -1 on a reconnect. Step 2 of 5 sets the maximum to 5 and the progress to 2.
        if (step >= 0 && totalSteps > 0) {
            progressBar.setMax(totalSteps);
            progressBar.setProgress(step);
        }
        // A null or empty message keeps the previous hint.
        if (msg != null && !msg.isEmpty()) hintView.setText(msg);
    }

    public void showError(String msg) {
        if (hintView == null) return;
        // The error text follows the failed prefix, for example the prefix then ": timeout".
        hintView.setText(getString(StringRes.loading_failed) + ": " + msg);
        exitButton.setVisibility(View.VISIBLE);
    }
}
