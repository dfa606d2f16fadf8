/*
 * Overlay component that shows a brief network-quality tip and can paint a tiled user watermark
 * behind the player. The views are looked up in onInitView from the inflated layout, so
 * showNetTipView and showWaterMark depend on that step having run first. The tip appears when the
 * CUSTOM_CODE_SHOW_NET_TIP event arrives and hides itself three seconds later. The watermark is a
 * WaterMarkDrawable set as the background of its view.
 */
package com.zenberix.playback.ui.component.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制功能组件
 */
public class CustomComponent extends BaseComponent {
    private View waterMark;
    private TextView netTipView;


    public CustomComponent(Context context) {
        super(context);
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.CUSTOM_COMPONENT;
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);

        switch (eventCode) {
            // network quality notice
            case UIEventKey.CUSTOM_CODE_SHOW_NET_TIP:
                showNetTipView();
                break;
        }
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // The layout is inflated without a parent, so its root's layout params are not applied at
        // this point.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_custom_layout, null);
    }

    @Override
    protected void onInitView() {
        netTipView = findViewById(R.id.custom_net_tip);
        waterMark = findViewById(R.id.custom_water_mark);
    }

    @Override
    protected void onViewMeasuredOver() {
        super.onViewMeasuredOver();

    }

    public void showNetTipView() {
        // The cast holds only while the tip's parent is a RelativeLayout. The left margin is then
        // set from the base class's mProfiledWidth.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) netTipView.getLayoutParams();
        layoutParams.leftMargin = (int) mProfiledWidth;
        netTipView.setLayoutParams(layoutParams);
        netTipView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this.netTipView, View.VISIBLE);
        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must run on a thread that has one, normally the main thread. The hide runs 3000 ms
        // later.
        new Handler().postDelayed(() -> {
            this.netTipView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.netTipView, View.GONE);
        }, 3000);
    }

    public void showWaterMark(String mobilePhone, String userNumber) {
        try {
            // Label order matters, because WaterMarkDrawable measures its spacing from the first
            // entry, which is the phone line.
            List<String> label = new ArrayList<>();
            label.add("用户手机号:" + mobilePhone);
            label.add("用户ID:" + userNumber);
            waterMark.setBackgroundDrawable(new WaterMarkDrawable(getContext(), label));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
