/*
 * Shows chat pictures from a search full screen in a swipeable pager. start puts the picture list
 * and the starting index into the intent. onCreate sets the full-screen flags, prepares the pager
 * and hands it to a WatchSearchInSessionPicturePanel created with this activity. onDestroy
 * detaches the pager's adapter and destroys the panel before the base class tears down.
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.search.data.WatchPictureData;
import com.netease.nim.uikit.common.media.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

public class WatchSearchInSessionPictureActivity extends BaseActivity {

    private ViewPagerFixed imageViewPager;
    public final static String INTENT_EXTRA_CHATTING_IMAGES = "chattingImages";
    public final static String INTENT_EXTRA_CHATTING_IMAGES_INDEX = "index";
    public final static String INTENT_EXTRA_SESSION_ID = "sessionId";
    public final static String INTENT_EXTRA_SESSION_TYPE = "sessionType";
    WatchSearchInSessionPicturePanel watchSearchInSessionPicturePanel;

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_picture_activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The pager must be found and configured before the panel receives it in init.
        initView();
        watchSearchInSessionPicturePanel = new WatchSearchInSessionPicturePanel(this);
        watchSearchInSessionPicturePanel.init(imageViewPager);
    }

    @Override
    protected void onDestroy() {
        // The adapter is cleared before the panel's own teardown and the base onDestroy run.
        imageViewPager.setAdapter(null);
        if (watchSearchInSessionPicturePanel != null) {
            watchSearchInSessionPicturePanel.onDestroy();
        }
        super.onDestroy();
    }

    private void initView() {
        imageViewPager = findViewById(R.id.view_pager_image);
        imageViewPager.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(imageViewPager, View.VISIBLE);
        // Adds a dp_10 gap between neighbouring pages.
        imageViewPager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.dp_10));
        // Keeps up to two pages on each side of the current page alive while swiping.
        imageViewPager.setOffscreenPageLimit(2);
    }

    public static void start(Context context, ArrayList<WatchPictureData> chattingImages, int index) {
        Intent intent = new Intent();
        // The ArrayList is stored as a Serializable extra, so WatchPictureData must be
        // serializable when the extra is written.
        intent.putExtra(INTENT_EXTRA_CHATTING_IMAGES, chattingImages);
        intent.putExtra(INTENT_EXTRA_CHATTING_IMAGES_INDEX, index);
        intent.setClass(context, WatchSearchInSessionPictureActivity.class);
        context.startActivity(intent);

    }

    @Override
    public Integer getTitleBarBackgroundColor(Context titleBarContext) {
        // A black title bar matches the full-screen picture background.
        return Color.BLACK;
    }
}
