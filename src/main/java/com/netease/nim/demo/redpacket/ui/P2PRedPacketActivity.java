/*
 * Person-to-person version of the red packet screen. It is started for a result with the target
 * account and reports a P2P session type. It uses the normal layout and relaxes the base amount
 * check so that a non-positive amount hides the error tip.
 */
package com.netease.nim.demo.redpacket.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class P2PRedPacketActivity extends BaseRedPacketActivity {

    public static void start(Activity activity, String account, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.setClass(activity, P2PRedPacketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected boolean checkMoneyValid() {
        boolean res = super.checkMoneyValid();
        // The base result is returned unchanged and only the tip is hidden. An amount of 0
        // therefore shows no error, yet validity is still whatever the base check decided.
        if(getMoney() <= 0) {
            moneyErrorLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(moneyErrorLayout,View.GONE);
        }
        return res;
    }

    @Override
    int getContentLayout() {
        return R.layout.message_redpacket_layout_normal;
    }
}
