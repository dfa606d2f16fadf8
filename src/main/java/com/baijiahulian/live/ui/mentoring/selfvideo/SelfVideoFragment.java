/*
 * Displays the local camera preview, or, when the camera is off, a round avatar over a blurred
 * copy of the same image. A microphone icon swaps places with a live volume meter. The fragment
 * implements SelfVideoView, so its presenter drives it by pushing volume levels, avatar URLs and
 * permission toasts. showPreview and hidePreview ask the presenter to attach or stop the camera
 * and to report the change. The presenter must be set before onResume, which refreshes the video
 * each time the fragment resumes.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SelfVideoFragment extends BaseFragment implements SelfVideoView {
    private SelfVideoPresenter presenter;
    /**
     * Created once in init and reused across show and hide cycles; it is removed from and re-added
     * to the preview container rather than rebuilt.
     */
    private LPRecorderView recorderView;
    private VolumeChangeView volumeView;
    private boolean firstShow = true;

    @Override
    public void showPermissionToast(boolean isAll, boolean audioOn) {
        // Picks one of four messages from the two flags. isAll chooses the all-on/all-off pair
        // over the audio-on/audio-off pair, and audioOn chooses within that pair.
        if (isAll) {
            if (audioOn)
                UIToastUtil.getInstance().showToast(getContext(), getResources().getString(StringRes.ALL_ON));
            else
                UIToastUtil.getInstance().showToast(getContext(), getResources().getString(StringRes.ALL_OFF));
        } else {
            if (audioOn)
                UIToastUtil.getInstance().showToast(getContext(), getResources().getString(StringRes.AUDIO_ON));
            else
                UIToastUtil.getInstance().showToast(getContext(), getResources().getString(StringRes.AUDIO_OFF));
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.SELF_VIDEO;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        recorderView = new LPRecorderView(context);
        // A surface view with media-overlay Z order, so the preview surface is drawn above other
        // video surfaces beneath it.
        recorderView.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW);
        recorderView.setZOrderMediaOverlay(true);
        volumeView = (VolumeChangeView) query.id(IdRes.VOLUME_VIEW).view();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshVideo();
    }


    public void hidePreview() {
        ((FrameLayout) query.id(IdRes.PREVIEW_CONTAINER).view()).removeAllViews();
        presenter.stopCamera();
        presenter.reportCameraEvent("5784620233025536", 0);
    }

    public void showPreview() {
        FrameLayout container = (FrameLayout) query.id(IdRes.PREVIEW_CONTAINER).view();
        // Clearing first keeps the reused recorder view from being added again while it still has
        // this parent, which would throw.
        container.removeAllViews();

        container.addView(recorderView);
        hideAvatar();
        // attachVideo2 may return early when camera permission is missing; in that case the avatar
        // has already been hidden.
        presenter.attachVideo2(recorderView);
        presenter.reportCameraEvent("5784620233025536", 1);
    }

    public void hideAvatar() {
        View avatarContainer = query.id(IdRes.AVATAR_CONTAINER).view();
        avatarContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(avatarContainer, View.GONE);
    }

    @Override
    public void showAvatar(String userAvatar) {
        Context context = this.getContext();
        // Glide.with needs a context, so when the fragment has none, the whole load is skipped.
        if (context == null) {
            return;
        }
        View avatarContainer = query.id(IdRes.AVATAR_CONTAINER).view();
        avatarContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(avatarContainer, View.VISIBLE);
        // Loads the same image twice: a circle-cropped copy for the avatar and a blurred copy for
        // the background.
        Glide.with(context)
                .load(userAvatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) query.id(IdRes.AVATAR_IMAGE).view());
        Glide.with(context)
                .load(userAvatar)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                .into((ImageView) query.id(IdRes.AVATAR_BACKGROUND).view());
    }

    @Override
    public void setPresenter(SelfVideoPresenter presenter) {
        this.presenter = presenter;
        this.setBasePresenter(presenter);
    }

    @Override
    public void setVolumeLevel(int level) {
        volumeView.setVolume(level);
    }


    @Override
    public void showVolumeView() {
        View micIcon = query.id(IdRes.MIC_ICON).view();
        micIcon.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(micIcon, View.GONE);
        volumeView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(volumeView, View.VISIBLE);
    }

    @Override
    public void hideVolumeView() {
        View micIcon = query.id(IdRes.MIC_ICON).view();
        micIcon.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(micIcon, View.VISIBLE);
        volumeView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(volumeView, View.GONE);
    }


}
