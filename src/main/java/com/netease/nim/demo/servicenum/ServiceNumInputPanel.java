/*
 * Extends the standard input panel with a service-number switch view that toggles between the text
 * input area and the service-number bottom menu. A click asks the container's switch module, the
 * fragment, to show the menu when the bottom input layout is visible and to show the input
 * otherwise.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;

import java.util.List;

public class ServiceNumInputPanel extends InputPanel {
    private RelativeLayout serviceNumSwitchView;

    public ServiceNumInputPanel(Container container, View view, List<BaseAction> actions) {
        super(container, view, actions);
    }

    @Override
    public void init() {
        super.init();
        // Looked up after super.init, which sets rootView. The layout must contain
        // service_num_switch_view.
        serviceNumSwitchView = rootView.findViewById(R.id.service_num_switch_view);
        serviceNumSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Visibility of the input's bottom layout decides the direction of the toggle.
                if (messageActivityBottomLayoutContainer.getVisibility() == View.VISIBLE) {
                    /**
                     * need show service num bottom panel
                     */
                    container.getServiceNumSwitchModule().setServiceNumView(true);


                } else {
                    container.getServiceNumSwitchModule().setServiceNumView(false);
                }
            }
        });
    }

    public void showServiceNumSwitchView(boolean show) {
        if (show) {
            serviceNumSwitchView.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent.
            VdsAgent.onSetViewVisibility(serviceNumSwitchView, View.VISIBLE);
        } else {
            serviceNumSwitchView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(serviceNumSwitchView, View.GONE);
        }


    }

    @Override
    public void unExpandMode(boolean isMoreSelect) {
        super.unExpandMode(isMoreSelect);
        // The switch view is shown exactly when isMoreSelect is true.
        showServiceNumSwitchView(isMoreSelect);
    }
}
