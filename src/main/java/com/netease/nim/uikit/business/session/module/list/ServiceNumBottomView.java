/*
 * Builds and drives the bottom menu bar of a service-account chat. init inflates the bar into the
 * container frame and fills it from a cached JSON menu, and setData later rebuilds one equally
 * weighted item per outer menu. Tapping an item acts by resourceType: 0 opens a popup of inner
 * items above it, 1 asks the server for a service message, and 2 opens the web view route with the
 * resource URL. Inner popup items handle types 1 and 2 the same way, closing the popup held in
 * mCustomPopWindow first. init must run before setData, because setData fills outerMenuContainer,
 * which init creates.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.data.vo.ServiceNumMenuInfoResponse;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.StringUtil;
import com.ixtavan.ei.library.widget.CustomPopWindow;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.ChatApiRepository;
import com.ixtavan.ei.message.data.vo.ServiceNumMessageRequest;
import com.ixtavan.ei.message.utils.ServiceNumMenuSPHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.Container;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ServiceNumBottomView {
    private Context context;
    private FrameLayout bottomLayoutContainer;
    private LinearLayout outerMenuContainer;
    private LinearLayout switchView;
    private CustomPopWindow mCustomPopWindow;
    private View outMenuView;
    private Container container;
    /**
     * Measured with String.length, so it counts UTF-16 units: a 10-unit name keeps units 0 to 7
     * and gains "...", giving 11 shown units.
     */
    private int INNER_MENU_MAX_LENGTH = 8;//二级菜单的文字最大长度，超过部分用省略号表示。

    /**
     * VdsAgent is called after each visibility change so the analytics SDK records it; show does
     * the same.
     */
    public void hide() {
        bottomLayoutContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomLayoutContainer, View.GONE);
    }

    /**
     * Only locates the host frame; the menu views inside it are created later by init.
     */
    public ServiceNumBottomView(Container container, Context context, View view) {
        this.container = container;
        this.context = context;
        bottomLayoutContainer = (FrameLayout) view.findViewById(R.id.nim_service_num_bottom_layout_container);
    }

    /**
     * Builds one popup row and picks its background by position. Index 0 is checked first, so a
     * one-item list gets the only-one shape rather than the last-item shape. For a list of 3,
     * index 0 gets the first-item shape with its separator hidden, index 1 the common shape and
     * index 2 the last-item shape.
     */
    private View getInnerMenuItemView(int pos, List<ServiceNumMenuInfoResponse.InnerMenusBean> lists, boolean onlyOneItem) {
        ServiceNumMenuInfoResponse.InnerMenusBean innerMenusBean = lists.get(pos);
        long resourceId = innerMenusBean.getResourceId();
        innerMenusBean.getDisplayOrder();
        final int resourceType = innerMenusBean.getResourceType();
        // The URL is read for every item, whatever its type, so getResourceUrl must return
        // non-null for inner items.
        final String url = innerMenusBean.getResourceUrl().getUrlText();

        String menuName = innerMenusBean.getMenuName();
        if (menuName.length() > INNER_MENU_MAX_LENGTH) {
            menuName = menuName.substring(0, INNER_MENU_MAX_LENGTH) + "...";
        }
        View innerMenuItemView;
        innerMenuItemView = LayoutInflater.from(context).inflate(R.layout.message_service_num_inner_menu_view, null);
        TextView textView = innerMenuItemView.findViewById(R.id.inner_menu_text);
        textView.setText(menuName);
        if (pos == 0) {
            View separateLine = innerMenuItemView.findViewById(R.id.separate_line);
            separateLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(separateLine, View.GONE);
            if (onlyOneItem) {
                innerMenuItemView.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_only_one_item_selector);
            } else {
                innerMenuItemView.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_first_item_selector);
            }
        } else if (pos == lists.size() - 1) {
            innerMenuItemView.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_last_item_selector);
        } else {
            innerMenuItemView.setBackgroundResource(R.drawable.message_service_num_menu_common_view_item_selector);
        }
        innerMenuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The popup is dismissed before acting, so it closes on any tap, including types
                // that trigger nothing here.
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                if (resourceType == 1) {//请求服务号消息
                    requestMessage(resourceId);
                } else if (resourceType == 2) {//跳转到h5界面
                    ARouter.getInstance().build("/common/jockey_webview")
                            .withBoolean("showMoreView", false)
                            .withString("url", url).navigation(context);
                }

            }
        });
        return innerMenuItemView;
    }

    /**
     * Sends the resource id, the chat peer's account and the current user's account. The network
     * call runs on the io scheduler and results return on the main thread. The success value is
     * ignored here, and errors are only printed and logged.
     */
    @SuppressLint("CheckResult")
    private void requestMessage(long reourceId) {
        ServiceNumMessageRequest request = new ServiceNumMessageRequest(reourceId, container.account, NimUIKit.getAccount());
        ChatApiRepository.Companion.getInstance().getServiceNumMessage(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {

                }, throwable -> {
                    throwable.printStackTrace();
                    Blog.d("throwable:" + throwable.getMessage());
                });
    }

    private void setInnerMenuView(List<ServiceNumMenuInfoResponse.InnerMenusBean> lists, LinearLayout innerMenuContainer) {
        // A null list leaves the popup container empty.
        if (lists == null) return;
        // Computed once for the whole list so each row can choose the rounded single-item shape.
        boolean onlyOneItem = lists.size() == 1;
        for (int i = 0; i < lists.size(); i++) {
            View view = getInnerMenuItemView(i, lists, onlyOneItem);
            innerMenuContainer.addView(view);
        }
    }

    /**
     * Loads the menu cached for this activity and account. An empty string skips loading.
     * Malformed JSON is caught and printed, leaving the bar without items until setData gets real
     * data.
     */
    private void setMenuDataFromCache() {
        String s = ServiceNumMenuSPHelper.getServiceNumInfo(container.activity, container.account);
        if (!StringUtil.isEmpty(s)) {
            try {
                ServiceNumMenuInfoResponse serviceNumMenuInfoResponse = new Gson().fromJson(s, ServiceNumMenuInfoResponse.class);
                setData(serviceNumMenuInfoResponse);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one outer item. Its MATCH_PARENT width with weight 1.0 makes all items share the bar
     * equally; with three menus, each takes a third. resourceType and resourceId are captured for
     * the click handler.
     */
    private void setMenuInfo(ServiceNumMenuInfoResponse.OutMenusBean outMenusBean) {
        if (outMenusBean == null) return;
        String menuName = outMenusBean.getMenuName();
        long resourceId = outMenusBean.getResourceId();
        outMenusBean.getDisplayOrder();
        final int resourceType = outMenusBean.getResourceType();

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.nim_service_num_bottom_outter_item_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT
                , 1.0f);
        linearLayout.setLayoutParams(params);
        TextView menuTip = linearLayout.findViewById(R.id.menu_tip);
        menuTip.setText(menuName);
        if (outMenusBean.getInnerMenus() != null && !outMenusBean.getInnerMenus().isEmpty()) {
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set to the intrinsic size first, or the icon would have no size.
            Drawable tipIcon = ContextCompat.getDrawable(container.activity, R.drawable.message_service_num_menu_icon);
            tipIcon.setBounds(0, 0, tipIcon.getIntrinsicWidth(), tipIcon.getIntrinsicHeight());
            menuTip.setCompoundDrawables(tipIcon, null, null, null);
            menuTip.setCompoundDrawablePadding(CommonUtilKt.dp2px(6f));
        }
        outerMenuContainer.addView(linearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Type 0 shows the popup built from this bean's inner menu list.
                if (resourceType == 0) {
                    showInnerMenu(linearLayout, outMenusBean.getInnerMenus());
                } else if (resourceType == 1) {//请求服务号消息
                    requestMessage(resourceId);
                } else if (resourceType == 2) {//跳转到h5界面
                    String url = outMenusBean.getResourceUrl().getUrlText();
                    ARouter.getInstance().build("/common/jockey_webview")
                            .withBoolean("showMoreView", false)
                            .withString("url", url).navigation(context);
                }
            }
        });

    }


    /**
     * The popup is measured with UNSPECIFIED specs to learn its size before it is shown. It is
     * then centred on the item, with its bottom 3dp below the item's top. Example: an item at
     * x=100 with width 200 and a popup 160 wide gives x = 100 + 100 - 80 = 120. Each call replaces
     * mCustomPopWindow.
     */
    private void showInnerMenu(View view, List<ServiceNumMenuInfoResponse.InnerMenusBean> innerMenus) {
        View innerPopView = LayoutInflater.from(context).inflate(R.layout.message_service_num_inner_pop_menu, null);
        LinearLayout innerMenuContainer = innerPopView.findViewById(R.id.inner_menu_container);
        setInnerMenuView(innerMenus, innerMenuContainer);
        innerPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = innerPopView.getMeasuredHeight();
        int measuredWidth = innerPopView.getMeasuredWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(innerPopView)
                .create()
                .showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - measuredWidth / 2,
                        location[1] - measuredHeight + CommonUtilKt.dp2px(3f));
    }

    /**
     * Child views must be found before loading the cache, because setData adds items to
     * outerMenuContainer.
     */
    public void init() {
        outMenuView = LayoutInflater.from(context).inflate(R.layout.nim_service_num_bottom_layout, null);
        outerMenuContainer = outMenuView.findViewById(R.id.outerMenuContainer);
        switchView = outMenuView.findViewById(R.id.switchView);
        //先设置本地缓存过的初始数据
        setMenuDataFromCache();

        bottomLayoutContainer.addView(outMenuView);


        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The current visibility of the menu view decides the toggle: visible asks the
                // switch module to turn the service view off; otherwise it turns it on.
                if (outMenuView.getVisibility() == View.VISIBLE) {
                    container.getServiceNumSwitchModule().setServiceNumView(false);
                } else {
                    container.getServiceNumSwitchModule().setServiceNumView(true);
                }
            }
        });
    }

    public void show() {
        bottomLayoutContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomLayoutContainer, View.VISIBLE);

    }

    /**
     * Null or empty outer menus are ignored, so the existing bar stays as it is. Otherwise old
     * items are cleared before rebuilding, so repeated calls, such as the cache followed by server
     * data, do not duplicate items.
     */
    public void setData(ServiceNumMenuInfoResponse serviceNumMenuInfoResponse) {
        if (serviceNumMenuInfoResponse == null ||
                serviceNumMenuInfoResponse.getOutMenus() == null ||
                serviceNumMenuInfoResponse.getOutMenus().isEmpty()) {
            return;
        }
        if (outerMenuContainer.getChildCount() != 0) {
            outerMenuContainer.removeAllViews();
        }
        List<ServiceNumMenuInfoResponse.OutMenusBean> outMenus = serviceNumMenuInfoResponse.getOutMenus();

        for (int i = 0; i < outMenus.size(); i++) {
            setMenuInfo(outMenus.get(i));
        }

        // After any successful rebuild, the switch module is asked to show the service menu view.
        container.getServiceNumSwitchModule().setServiceNumView(true);

    }

}
