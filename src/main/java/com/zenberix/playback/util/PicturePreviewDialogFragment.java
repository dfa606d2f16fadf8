/*
 * Shows one image, loaded from the URL passed in the arguments under PICTURE_IMAGE_URL, in a
 * full-width dimmed dialog that closes when the image is tapped. init reads the URL and then calls
 * initViews, which starts the load and attaches the tap handler, while setWindowParams sets the
 * window's width, dim and animation.
 */
package com.zenberix.playback.util;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.playback.ui.R;

public class PicturePreviewDialogFragment extends BaseDialogFragment {

    private ImageView pictureImageView;
    private TextView pictureLoadingTv;
    /**
     * Argument key; callers put the image URL string under it before showing the dialog.
     */
    public static final String PICTURE_IMAGE_URL = "picture_image_url";
    private String imageUrl;
    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_picture_preview_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.hideBackground().contentBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        // Without arguments imageUrl stays null, and initViews still runs.
        if(arguments!=null)
            imageUrl = arguments.getString(PICTURE_IMAGE_URL);
        initViews();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Dims the screen behind the dialog strongly; a value of 1 would make it fully black.
        windowParams.dimAmount = 0.85f;
        windowParams.windowAnimations = R.style.ViewBigPicAnim;
    }

    private void initViews() {
        pictureLoadingTv = (TextView) contentView.findViewById(R.id.liveback_dialog_big_picture_loading_label);
        pictureImageView = (ImageView) contentView.findViewById(R.id.liveback_dialog_big_picture_img);
        pictureImageView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(imageUrl).into(pictureImageView);
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Allows closing even after the host has saved its state, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
