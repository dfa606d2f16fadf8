/*
 * Input-panel entry for voting whose click only shows its own label as a toast and opens no other
 * screen.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.message.R;

public class VoteAction extends BaseAction {

    public VoteAction() {
        super(R.drawable.message_icon_dialogue_vote, R.string.input_panel_vote);
    }

    @Override
    public void onClick() {
        CommonUtilKt.showToast(R.string.input_panel_vote);
    }

}
