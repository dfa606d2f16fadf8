/*
 * Wraps one video surface, a player or a recorder chosen at construction, under a centered loading
 * overlay and a name strip along the bottom edge. The surface is added first, so the FrameLayout
 * draws the overlay and the name label after it, on top. showConnecting and showCameraOff switch
 * the overlay between an animation and a camera-off icon with matching status text, while hiding
 * the overlay is left to callers of getLoadingView. Exactly one of getLPPlayerView and
 * getRecorderView returns a view; the other returns null.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

public class VideoRenderView extends FrameLayout {
    private LPPlayerView playerView;
    private LPRecorderView recorderView;

    private TextView tvName;
    private LinearLayout.LayoutParams layoutParams;
    private View loadingView;
    private SVGAImageView loadingAnimation;
    private ImageView cameraOffIcon;
    private TextView statusText;
    private Context context;

    /**
     * -1 marks the color as unset; since -1 is also opaque white (0xFFFFFFFF), a stored white
     * would read as unset.
     */
    int nameColor = -1;

    public VideoRenderView(Context context) {
        this(context, false);
    }

    public VideoRenderView(Context context, boolean isRecorder) {
        this(context, null, isRecorder);
    }

    public VideoRenderView(Context context, AttributeSet attrs, boolean isRecorder) {
        this(context, attrs, 0, isRecorder);
    }

    public VideoRenderView(Context context, AttributeSet attrs, int defStyleAttr, boolean isRecorder) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isRecorder) {
            // Field initializers have already run at this point, so nameColor is -1 when the init
            // method checks it.
            initPlayer();
        } else {
            initRecorder();
        }
        // Runs after the surface is added so the overlay and name strip come later in child order.
        initViews();
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so the XML root's layout params are dropped; the centered
        // MATCH_PARENT params set below replace them.
        loadingView = LayoutInflater.from(context).inflate(LayoutIds.video_loading_layout, null, false);
        cameraOffIcon = loadingView.findViewById(IdRes.video_camera_off_icon);
        loadingAnimation = loadingView.findViewById(IdRes.video_loading_animation);
        statusText = loadingView.findViewById(IdRes.video_status_text);
        params.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(params);
        addView(loadingView);

        tvName = new TextView(getContext());
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 30f));
        nameParams.gravity = Gravity.BOTTOM;
        tvName.setGravity(Gravity.LEFT);
        tvName.setTextColor(nameColor);
        tvName.setPadding(DensityUtils.dpToPx(getContext(), 10f), DensityUtils.dpToPx(getContext(), 8f), 0, DensityUtils.dpToPx(getContext(), 7f));
        tvName.setLines(1);
        tvName.setTextSize(11f);
        // The background comes from SkinManager, so the strip follows the active skin.
        tvName.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.video_name_background));
        tvName.setLayoutParams(nameParams);
        // Overrides the nameColor applied above with the same color resource read again, which
        // decides the final text color.
        tvName.setTextColor(getResources().getColor(ColorIds.video_name_text_color));
        addView(tvName);

        playLoadingAnimation();
    }

    private void initRecorder() {
        // LinearLayout params suit a LinearLayout parent such as VideoGridView, whose
        // refreshChildLayout later swaps in its fixed tile sizes.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        if (nameColor == -1)
            nameColor = ContextCompat.getColor(getContext(), ColorIds.video_name_text_color);

        recorderView = new LPRecorderView(context);
        recorderView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        recorderView.setZOrderMediaOverlay(true);
        addView(recorderView);
    }

    private void initPlayer() {
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        if (nameColor == -1)
            nameColor = ContextCompat.getColor(getContext(), ColorIds.video_name_text_color);

        playerView = new LPPlayerView(context);
        playerView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        playerView.setZOrderMediaOverlay(true);
        addView(playerView);
    }

    private void playLoadingAnimation() {
        // The animation asset is named by a string resource and loaded into loadingAnimation once,
        // at construction.
        SVGALoader.getInstance().loadIS(context, this.getResources().getString(StringRes.video_loading_svga), loadingAnimation);
    }

    /**
     * Shows the animation and hides the camera-off icon; showCameraOff does the reverse, so each
     * call fully decides which of the two is visible. Visibility changes on loadingView and
     * statusText are also reported to VdsAgent.
     */
    public void showConnecting() {
        loadingView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(loadingView, View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
        cameraOffIcon.setVisibility(View.GONE);
        statusText.setText("连接中...");
        statusText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(statusText, View.VISIBLE);
    }

    public void showCameraOff() {
        loadingView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(loadingView, View.VISIBLE);
        loadingAnimation.setVisibility(View.GONE);
        cameraOffIcon.setVisibility(View.VISIBLE);
        statusText.setText("已关闭摄像头");
        statusText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(statusText, View.VISIBLE);
    }

    /**
     * Joins the two parts with no separator, so a null part becomes the text "null"; the result is
     * capped at 8 ems on one line.
     */
    public void setName(String firstName, String lastName) {
        tvName.setMaxEms(8);
        tvName.setSingleLine();
        tvName.setText(firstName + lastName);
    }

    public LPPlayerView getLPPlayerView() {
        return playerView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public LPRecorderView getRecorderView() {
        return recorderView;
    }

    public TextView getTvName() {
        return tvName;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
