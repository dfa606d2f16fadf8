/*
 * Chat screen for one-to-one sessions: builds a P2P message fragment from the launch intent's
 * extras.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A P2P chat.
 */
@Route(path = "/message/p2p")
public class P2PMessageActivity extends BaseMessageActivity {

    @Override
    protected MessageFragment fragment() {
        // Reuses the intent's extras as the fragment's arguments and adds "type" as P2P, so the
        // fragment parses a one-to-one session. With no extras, only the type is passed.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        P2PMessageFragment fragment = new P2PMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_message_activity;
    }

    @Override
    protected boolean enableSensor() {
        // Turns on the proximity sensor behaviour declared by the base class.
        return true;
    }
}
