/*
 * Screen that pages through chat pictures in a ViewPager, leaving all paging work to a
 * WatchMessagesPicturePanel. The static start methods put the tapped message in the intent, plus
 * the tapped picture's bean for picture-and-text messages. onCreate creates the panel with this
 * activity and binds it to the pager. onDestroy lets the panel clean up before the activity goes.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Full-screen pictures of a chat, opened at the tapped one (a picture message, or one picture of a
 * picture-and-text message); the panel pages through the chat's other pictures.
 */
public class WatchMessagePictureActivity extends BaseActivity {

    private WatchMessagesPicturePanel panel;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchMessagePictureActivity.class);
        intent.putExtra("INTENT_EXTRA_IMAGE", message);
        context.startActivity(intent);
    }

    /**
     * Adds the picture bean under "INTENT_EXTRA_PICTURES" next to the message, for the
     * picture-and-text case.
     */
    public static void start(Context context, IMMessage message, PicturesWithTextMessageBean.PicturesMessageBean bean) {
        Intent intent = new Intent(context, WatchMessagePictureActivity.class);
        intent.putExtra("INTENT_EXTRA_IMAGE", message);
        intent.putExtra("INTENT_EXTRA_PICTURES", bean);
        context.startActivity(intent);
    }

    @Override
    public View getLeftView(Context context) {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_picture_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panel = new WatchMessagesPicturePanel(this);
        panel.init((ViewPager) findViewById(R.id.view_pager_image));
    }

    @Override
    protected void onDestroy() {
        // The panel is released before super.onDestroy, while the activity is still intact.
        panel.onDestroy();
        super.onDestroy();
    }
}
