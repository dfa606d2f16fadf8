/*
 * Abstract fragment base that forwards hide, pause, resume and visibility-hint callbacks to the
 * VdsAgent analytics hooks after the framework's own handling. Subclasses get the tracking without
 * extra code but must still supply the tag that IGetTagListener requires.
 */
package com.baijiahulian.pay.sdk.fragment;

import androidx.fragment.app.Fragment;

import com.baijiahulian.pay.sdk.listener.IGetTagListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment implements IGetTagListener {

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each override calls super before the agent hook, so a subclass that overrides one of
        // these must call super to keep the tracking.
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
