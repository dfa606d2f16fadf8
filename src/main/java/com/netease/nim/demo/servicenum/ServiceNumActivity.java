/*
 * Hosts the chat screen for a service-number session on top of BaseMessageActivity, reachable
 * through its route path or through start(). start() packs the account, the customization and two
 * flags into an intent. fragment() then hands those extras, with the session type forced to P2P,
 * to a ServiceNumFragment placed in the message fragment container. onCreate registers a
 * custom-notification observer and a user-info observer, and onDestroy removes the same two
 * instances. Both the user-info observer and the async user-info lookup route into initData.
 */
package com.netease.nim.demo.servicenum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

/**
 * 服务号聊天界面
 */

@Route(path = "/message/SERVICENUM")
public class ServiceNumActivity extends BaseMessageActivity {
    private static final String TAG = "ServiceNumActivity";

    private ServiceNumFragment fragment;

    // 命令消息接收Observer
    private Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Returns early when the notification belongs to another session id or has the P2P
            // session type; sessionId is the inherited field of this screen.
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() == SessionTypeEnum.P2P) {
                return;
            }
        }
    };

    /**
     * 监听用户信息变化
     */
    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            // accounts is the batch of changed account ids. A change that does not include this
            // session's account is ignored.
            if (!accounts.contains(sessionId)) {
                return;
            }
            initData();
        }
    };

    private void initView() {
    }

    private void initData() {
    }

    private void displayOnlineState() {
        // Returns at once when the UI kit has online-state display turned off.
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
    }

    private void getInfoByImCode() {
        // The first callback argument is the success flag. On failure nothing is refreshed and no
        // retry happens.
        NimUIKit.getUserInfoProvider().getUserInfoAsync(sessionId, (b, userInfo, i) -> {
            if (b) {
                initData();
            }
        });
    }

    /**
     * Called with true in onCreate and false in onDestroy. Unregistering only works because the
     * same observer instances held in the fields are passed both times.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeCustomNotification(commandObserver, register);
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
    }

    /**
     * EXTRA:
     * 1. String account, 对方的帐号信息
     * 2. SessionCustomization customization, 定制化参数。详见SessionCustomization类
     * 3. boolean backToSessionListTab
     * 4. boolean isFromSearch
     */
    public static void start(Context context, String account, SessionCustomization customization, boolean backToSessionListTab, boolean isFromSearch) {
        Intent intent = new Intent();
        // These extras are what fragment() later forwards as the fragment's arguments.
        intent.putExtra("account", account);
        intent.putExtra("customization", customization);
        intent.putExtra("backToSessionListTab", backToSessionListTab);
        intent.putExtra("isFromSearch", isFromSearch);
        intent.setClass(context, ServiceNumActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
        // it cleared and receives this intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }


    @Override
    protected MessageFragment fragment() {
        Bundle extras = getIntent().getExtras();
        // The type argument is always P2P here, whatever the caller supplied.
        extras.putSerializable("type", SessionTypeEnum.P2P);
        fragment = new ServiceNumFragment();
        fragment.setArguments(extras);
        // The container id must exist in the layout returned by getLayout, nim_message_activity.
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_message_activity;
    }

    @Override
    protected boolean enableSensor() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        displayOnlineState();
        // The observers are registered before the async lookup. A user-info change that arrives
        // while the lookup is pending still triggers initData.
        registerObservers(true);
        getInfoByImCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so both observers stay attached for the whole
        // lifetime of the activity.
        registerObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
