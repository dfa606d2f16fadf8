/*
 * Builds a read-only system-number chat on MessageFragment. It uses a SystemNumInputPanel that
 * hides the input area, an empty action list and a green type badge in the title. It shows the
 * name from the session's SessionListBean, and the detail action opens the service-number profile
 * screen.
 */
package com.netease.nim.demo.servicenum;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.ServiceNumberProfileActivity;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemNumFragment extends MessageFragment {

    @Override
    protected InputPanel createInputPanel(Container container) {
        // The input panel receives the empty list from getActionList.
        return new SystemNumInputPanel(container, rootView, getActionList());
    }

    @Override
    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {

        // Passes false for isAtAllMsg and 0 for mode.
        return new SystemNumMessageListPanelEx(container, rootView, anchor, false, 0);
    }

    @Override
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        // No actions are offered, since the input area is hidden.
        return actions;
    }

    @Override
    protected void inflateTitleLayout(FrameLayout titleContainer) {
        LayoutInflater.from(getContext()).inflate(R.layout.message_servicenum_middle_title, titleContainer);

        TextView contactTypeTv = (TextView) titleContainer.findViewById(R.id.tv_contact_type);
        contactTypeTv.setText("系统号");
        // Green label text for the system-number type badge.
        contactTypeTv.setTextColor(Color.parseColor("#50BF3B"));
        contactTypeTv.setBackgroundResource(R.drawable.message_contact_system_num_type_text_view_bg);

    }

    @Override
    protected void initData() {
        super.initData();

        UserInfo uinfo = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);

        if (uinfo != null) {
            // The cast requires the provider to return SessionListBean. Any other UserInfo type
            // throws ClassCastException.
            String name = ((SessionListBean) uinfo).getName();
            tvName.setText(name);

        }

    }

    @Override
    protected void initView() {
        super.initView();

    }

    /**
     * 注册/注销消息接收观察者
     */
    public void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // The register flag chooses between adding and removing the inherited
        // incomingMessageObserver.
        service.observeReceiveMessage(incomingMessageObserver, register);
    }

    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        super.setIsMoreSelect(isMoreSelect);

    }

    @Override
    protected void startDetailActivity() {
        // getActivity is null once the fragment is detached, and then nothing is started.
        if (getActivity() != null) {
            ServiceNumberProfileActivity.Companion.start(getActivity(), sessionId);
        }
    }
}
