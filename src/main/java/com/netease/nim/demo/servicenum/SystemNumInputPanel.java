/*
 * Turns the standard input panel into a display-only one. After the parent builds its views, init
 * hides the bottom input layout and both audio-recording layouts. The other overridden hooks do
 * nothing or return false, so customization, reload, pause and resume, text watchers and activity
 * results have no effect.
 */
package com.netease.nim.demo.servicenum;

import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
public class SystemNumInputPanel extends InputPanel {
    public SystemNumInputPanel(Container container, View view, List<BaseAction> actions) {
        super(container, view, actions);
    }

    @Override
    public void switchRobotMode(boolean isRobotMode) {

    }

    @Override
    public void init() {
        super.init();

        // These views exist only after super.init has built the parent panel. Each one is hidden
        // and the change is reported to VdsAgent.
        View bottomLayoutContainer = rootView.findViewById(R.id.messageActivityBottomLayoutContainer);
        bottomLayoutContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomLayoutContainer, View.GONE);
        View playAudioLayout = rootView.findViewById(R.id.layoutPlayAudio);
        playAudioLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(playAudioLayout, View.GONE);
        View audioCancelLayout = rootView.findViewById(R.id.layoutAudioCancel);
        audioCancelLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(audioCancelLayout, View.GONE);

    }

    @Override
    public void setCustomization(SessionCustomization customization) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setLineCountChangedListener(OnInputEditTextLineCountChangedListener lineCountChangedListener) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void reload(Container container, SessionCustomization customization) {

    }

    @Override
    public void addAitTextWatcher(TextWatcher textWatcher) {

    }

    @Override
    public boolean collapse(boolean immediately) {
        // false: this panel has nothing to collapse.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isRecording() {
        // Always false, because the recording layouts are hidden.
        return false;
    }

    @Override
    public void appandReeditText(String text) {

    }

    @Override
    public void onDestroy() {
        // super.onDestroy is not called, so the EventBus and team-member observer removals here
        // are the only cleanup.
        EventBus.getDefault().unregister(this);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, false);

    }
}
