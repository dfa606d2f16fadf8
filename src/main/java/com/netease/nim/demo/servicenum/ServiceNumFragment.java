/*
 * Builds the service-number chat view on MessageFragment by swapping in a service-number input
 * panel and message list and adding a bottom menu view. Once the activity is created it registers
 * itself as the container's ServiceNumSwitchModule and builds the bottom view. It then looks up
 * the session's SessionListBean for its display number and requests the menu from the chat API on
 * an IO thread. A response is saved as JSON in shared preferences and pushed to the bottom view
 * only when it differs from the saved copy. Clicks on the input panel's switch view come back
 * through the container to setServiceNumView. onDestroyView disposes a pending menu request.
 */
package com.netease.nim.demo.servicenum;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.ServiceNumberProfileActivity;
import com.ixtavan.ei.message.data.repo.ChatApiRepository;
import com.ixtavan.ei.message.data.vo.ServiceNumMenuRequest;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.ServiceNumMenuSPHelper;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.EmptyAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ServiceNumSwitchModule;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nim.uikit.business.session.module.list.ServiceNumBottomView;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

public class ServiceNumFragment extends MessageFragment implements ServiceNumSwitchModule {
    /**
     * Created in onActivityCreated and null before then, which is why switchServiceNumBottomPanel
     * checks it.
     */
    private ServiceNumBottomView serviceNumBottomView;
    /**
     * Kept as its subtype so switchServiceNumBottomPanel can call showServiceNumSwitchView on it.
     */
    private ServiceNumInputPanel serviceNumInputPanel;
    /**
     * Holds the menu request so onDestroyView can cancel it.
     */
    private Disposable menuDisposable;

    @Override
    protected InputPanel createInputPanel(Container container) {
        serviceNumInputPanel = new ServiceNumInputPanel(container, rootView, getActionList());
        return serviceNumInputPanel;
    }

    @Override
    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {

        // Passes false for isAtAllMsg and 0 for mode.
        return new ServiceNumMessageListPanelEx(container, rootView, anchor, false, 0);
    }

    @Override
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        // Capture comes first, followed by three EmptyAction placeholders and then any
        // customization actions. For example, two custom actions give a list of six entries in
        // that order.
        actions.add(new CaptureAction());

        actions.add(new EmptyAction());
        actions.add(new EmptyAction());
        actions.add(new EmptyAction());
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }


    @SuppressLint("CheckResult")
    protected void getServiceNumBottomMenu(String displayNumber) {
        ServiceNumMenuRequest serviceNumsRequest = new ServiceNumMenuRequest(displayNumber);
        // The network call runs on the IO scheduler, while the callbacks are observed on the
        // Android main thread because setData touches views.
        menuDisposable = ChatApiRepository.Companion.getInstance()
                .getServiceNumMenu(serviceNumsRequest)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(serviceNumMenuInfoResponse -> {
                    boolean isUpdate = saveMenuCache(serviceNumMenuInfoResponse);
                    // When the response matches the cached JSON, setData is not called from here.
                    if (isUpdate) {
                        serviceNumBottomView.setData(serviceNumMenuInfoResponse);
                    }
                }, throwable -> {
                    // A failure is only printed and logged, so the bottom view keeps whatever it
                    // showed before.
                    throwable.printStackTrace();
                    Blog.d("throwable:" + throwable.getMessage());
                });
    }

    private boolean saveMenuCache(ServiceNumMenuInfoResponse serviceNumMenuInfoResponse) {
        String str = ServiceNumMenuSPHelper.getServiceNumInfo(container.activity, container.account);
        String json = new Gson().toJson(serviceNumMenuInfoResponse);
        // Comparison is by serialized JSON text. A response that serializes to the cached string
        // counts as unchanged and nothing is written.
        if (!str.equals(json)) {
            ServiceNumMenuSPHelper.addServiceNumInfo(getContext(), sessionId, json);
            return true;
        }
        return false;
    }

    @Override
    protected void inflateTitleLayout(FrameLayout titleContainer) {
        // The layout is inflated straight into titleContainer, which is passed as the parent.
        LayoutInflater.from(getContext()).inflate(R.layout.message_servicenum_middle_title, titleContainer);

        TextView contactTypeTv = (TextView) titleContainer.findViewById(R.id.tv_contact_type);
        contactTypeTv.setText("服务号");
        // Orange label text for the service-number type badge.
        contactTypeTv.setTextColor(Color.parseColor("#FF8933"));
        contactTypeTv.setBackgroundResource(R.drawable.message_contact_service_num_type_text_view_bg);

    }

    @Override
    protected void initData() {
        super.initData();

        UserInfo uinfo = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        if (uinfo != null) {
            // The cast requires the user-info provider to return SessionListBean instances. Any
            // other UserInfo type throws ClassCastException here.
            String name = ((SessionListBean) uinfo).getName();
            tvName.setText(name);

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here lets the input panel's switch view reach setServiceNumView through the
        // container.
        container.setServiceNumSwitchModule(this);

        // Built after super.onActivityCreated, because it needs the container and rootView.
        serviceNumBottomView = new ServiceNumBottomView(container, container.activity, rootView);
        serviceNumBottomView.init();
        /**
         * 请求数据
         */
        NimUIKit.getUserInfoProvider().getUserInfo(sessionId, new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean param, int code) {
                // Without a SessionListBean there is no display number, so a toast is shown and no
                // menu is requested.
                if (param != null) {
                    getServiceNumBottomMenu(param.getDisplayNumber());
                } else {
                    ToastUtils.showToast("参数错误");
                }
            }
        });


    }


    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        super.setIsMoreSelect(isMoreSelect);
        // Entering multi-select hides the bottom menu. Leaving it hides the input panel and shows
        // the menu again.
        if (isMoreSelect) {
            serviceNumBottomView.hide();
        } else {
            inputPanel.hide();
            serviceNumBottomView.show();
        }
    }

    @Override
    public void setServiceNumView(boolean isServiceNum) {
        switchServiceNumBottomPanel(isServiceNum);

    }

    public void switchServiceNumBottomPanel(boolean isShow) {
        // true shows the menu and the switch view and hides the input panel. false hides the menu
        // and shows the input panel. Both do nothing while serviceNumBottomView is still null.
        if (isShow) {
            if (serviceNumBottomView != null) {
                serviceNumBottomView.show();
                serviceNumInputPanel.showServiceNumSwitchView(true);
                inputPanel.hide();
            }
            return;
        }
        if (serviceNumBottomView != null) {
            serviceNumBottomView.hide();
            inputPanel.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before super.onDestroyView, so a late response cannot call setData on a
        // torn-down view.
        if (menuDisposable != null) {
            menuDisposable.dispose();
            menuDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void startDetailActivity() {
        // getActivity is null once the fragment is detached, and then nothing is started.
        if (getActivity() != null) {
            ServiceNumberProfileActivity.Companion.start(getActivity(), sessionId);
        }
    }
}
