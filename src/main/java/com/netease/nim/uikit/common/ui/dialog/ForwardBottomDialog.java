/*
 * Opens the conversation-picker route so one chat message can be forwarded, either straight away
 * or from a bottom action sheet with a single entry. Both paths wrap the message in a one-element
 * list and set flags marking a single, non-merged forward. The direct path starts the route with
 * request code 1 so the activity can receive a result. The sheet path instead passes a request
 * type and starts the route without a request code.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.alibaba.android.arouter.launcher.ARouter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ForwardBottomDialog {
    /**
     * 转发
     */
    public static void forward(Activity activity, IMMessage message) {
        ArrayList<IMMessage> list = new ArrayList<>();
        list.add(message);
        ARouter.getInstance().build("/contact/select/conversation")
                .withSerializable("selectMessageList", list)
                .withBoolean("isMergeForward", false)
                .withBoolean("isSingleForward", true)
                .navigation(activity, 1);
    }

    public static void showDialog(Activity activity, IMMessage message) {
       // When the caller gives no request type, -1 is passed on as the request type.
       showDialog(activity,message,-1);
    }


    public static void showDialog(Activity activity, IMMessage message, int requestType) {
        // The insertion-ordered map keeps the sheet's actions in the order they are put, here just
        // the forward entry.
        LinkedHashMap<String, View.OnClickListener> actionsMap = new LinkedHashMap<String, View.OnClickListener>();
        actionsMap.put("转发", view -> {
            VdsAgent.lambdaOnClick(view);
            ArrayList<IMMessage> list = new ArrayList<>();
            list.add(message);
            ARouter.getInstance().build("/contact/select/conversation")
                    .withSerializable("selectMessageList", list)
                    .withBoolean("isMergeForward", false)
                    .withBoolean("isSingleForward", true)
                    .withInt("request_type", requestType)
                    .navigation(activity);
        });
        DialogUtils.INSTANCE.showCommonBottomDialog(activity, actionsMap);
    }



}
