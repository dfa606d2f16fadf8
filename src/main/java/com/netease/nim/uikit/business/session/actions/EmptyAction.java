/*
 * Placeholder action with icon resource 0 and a click that does nothing.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.ei.message.R;

public class EmptyAction extends BaseAction {

    public EmptyAction() {
        super(0, R.string.empty);
    }

    @Override
    public void onClick() {
        // do nothing
    }
}
