/*
 * Input panel for the reply wall that gives both draft hooks empty bodies, so no draft is loaded
 * or refreshed. Construction passes straight to InputPanel.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;

import java.util.List;

public class ReplyWallInputPanel extends InputPanel {
    @Override
    protected void refreshLocalDraftData() {
    }

    public ReplyWallInputPanel(Container container, View view, List<BaseAction> actions) {
        super(container, view, actions);
    }

    @Override
    protected void loadDraftInfo() {
    }
}
