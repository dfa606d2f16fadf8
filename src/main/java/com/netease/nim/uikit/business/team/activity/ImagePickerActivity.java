/*
 * Full-screen viewer, under a black title bar, for a team icon or a user avatar, with a way to
 * pick a new icon or save the shown one. The intent's lookType selects the mode. Mode 0 loads the
 * icon of the team given by tid. Modes 1 and 2 load the avatarUrl and avatarThumbUrl extras; 1
 * hides the title and 2 labels it as the user's own avatar. The right button, and a long press in
 * modes 1 and 2, call showSelector. When the picker returns RESULT_OK for REQUEST_PICK_ICON, its
 * data is passed back to the caller and the screen closes.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.ImageUtils;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择
 */
@Route(path = "/message/image/picker")
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageIV;
    private Team team;
    private ArrayList<GLImage> images;
    private TextView textView;
    private String teamId;

    /**
     * Request code for the picker started by showSelector; onActivityResult acts only on results
     * with this code.
     */
    public static final int REQUEST_PICK_ICON = 104;

    /**
     * Always opens the team icon mode with request code 101, so the caller's result arrives under
     * that code.
     */
    public static void start(Activity activity, String tid) {
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.putExtra("lookType", 0);
        intent.setClass(activity, ImagePickerActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected int getLayout() {
        return R.layout.message_activity_image_picker_main;
    }

    private int lookType;

    /**
     * Loading indicator shown while the full-size avatar replaces its thumbnail in loadAvatar.
     */
    private PromptDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageIV = findViewById(R.id.message_image_iv);
        mLoadingDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true, com.ixtavan.ei.library.R.drawable.library_toast_loading);

        lookType = getIntent().getIntExtra("lookType", 0);
        switch (lookType) {
            case 0:
                teamId = getIntent().getStringExtra("tid");
                team = NimUIKit.getTeamProvider().getTeamById(teamId);

                // A team not found locally gives an empty URL, so the view gets no team image.
                String avatarUrl = team != null ? team.getIcon() : "";
                // SimpleTarget with 1440 by 1440 asks Glide for a bitmap sized for that box. The
                // bitmap is passed through ImageUtils.drawBgForPNG before display.
                com.bumptech.glide.Glide.with(this).asBitmap().load(avatarUrl).apply(GlideUtils.getCommonRequestOptions().dontAnimate()).into(new SimpleTarget<Bitmap>(1440, 1440) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this, resource, false);
                        imageIV.setImageBitmap(bitmap);
                    }
                });
                break;
            case 1:
                textView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(textView, View.GONE);
                loadAvatar();

                // Returning false leaves the long press unconsumed.
                imageIV.setOnLongClickListener(view -> {
                    showSelector();
                    return false;
                });
                break;
            case 2:
                textView.setText(R.string.message_my_avatar);
                loadAvatar();

                imageIV.setOnLongClickListener(view -> {
                    showSelector();
                    return false;
                });
                break;
        }
    }

    private void loadAvatar() {
        // Both fields are overwritten from the intent, so a missing extra makes them null rather
        // than the empty default.
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        avatarThumbUrl = getIntent().getStringExtra("avatarThumbUrl");

        String loadAvatar = avatarThumbUrl;

        // show the thumbnail first, then replace it with the full-size avatar
        com.bumptech.glide.Glide.with(this).asBitmap().load(loadAvatar).apply(GlideUtils.getCommonRequestOptions().dontAnimate()).into(new SimpleTarget<Bitmap>(1440, 1440) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this, resource, false);
                imageIV.setImageBitmap(bitmap);
                // The dialog appears only once the thumbnail is on screen, and both outcomes of
                // the full-size load dismiss it. If the thumbnail never loads, the full-size image
                // is not requested.
                Dialog loadingDialog = mLoadingDialog;
                loadingDialog.show();
                VdsAgent.showDialog(loadingDialog);
                com.bumptech.glide.Glide.with(ImagePickerActivity.this).asBitmap().load(avatarUrl).into(new SimpleTarget<Bitmap>(1440, 1440) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mLoadingDialog.dismiss();
                        Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this, resource, false);
                        imageIV.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mLoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    private String avatarUrl = "";
    private String avatarThumbUrl = "";

    /**
     * Takes the first picked image's path and shows it in the view before closing. It returns
     * without change on null data, a null or empty list, or an empty path.
     */
    private void onPicked(Intent data) {
        if (data == null) {
            return;
        }
        images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        if (images != null && !images.isEmpty()) {
            String path = images.get(0).getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            com.bumptech.glide.Glide.with(this).load(new File(path)).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate()).into(imageIV);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        // Only REQUEST_PICK_ICON is handled; other request codes fall through and the screen stays
        // open.
        switch (requestCode) {
            case REQUEST_PICK_ICON:
                setResult(Activity.RESULT_OK, data); // 返回通知修改了头像
                finish();
                break;

        }
    }

    /**
     * 显示选择器
     */
    private void showSelector() {
        // Modes 0 and 2 pick a new image, mode 1 only saves the current one, and any other
        // lookType does nothing.
        switch (lookType) {
            case 0:
            case 2:
                ImagePickerLauncher.pickImageForIcon(ImagePickerActivity.this, REQUEST_PICK_ICON, imageIV);
                break;
            case 1:
                ImagePickerLauncher.saveImageForIcon(this, imageIV);
                break;
        }
    }

    @Override
    public View getLeftView(Context context) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.white_back_icon);
        imageView.setOnClickListener(this);
        // The tag, not the view itself, tells onClick which title-bar button was tapped.
        imageView.setTag("close");
        return imageView;
    }

    @Override
    public View getMiddleView(Context context) {
        textView = TitleBarHelper.INSTANCE.createMiddleView("群组头像", ImagePickerActivity.this);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    @Override
    public View getRightView(Context context) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.white_icon_more);
        imageView.setOnClickListener(this);
        imageView.setTag("open");
        return imageView;
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Tag "open" is the right-hand more button and "close" the back button; any other view is
        // ignored.
        if ("open".equals(v.getTag())) {
            showSelector();
        } else if ("close".equals(v.getTag())) {
            finish();
        }
    }
}
