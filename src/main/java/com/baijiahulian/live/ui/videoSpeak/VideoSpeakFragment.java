/*
 * Shows the mic-link side panel of a live room: a grid of up to four video tiles plus the local
 * user's own camera preview, a collapsible slide bar, and status text for the hand-raise queue. A
 * MicrophonePresenter calls the MicrophoneView methods with queue, pick and media events. The
 * fragment answers by calling back into that presenter to request, record, play and stop streams.
 * The flags isConnected, isMicrollRequested, isAudioOn and isVideoOn decide which status text,
 * wait view and toasts appear. setPresenter and init (which builds the views) must both run before
 * any callback, since most handlers use the views and the presenter without checks.
 */
package com.baijiahulian.live.ui.videoSpeak;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.microll.MicrophonePresenter;
import com.baijiahulian.live.ui.microll.MicrophoneView;
import com.baijiahulian.live.ui.microphone.ViewAnimator;
import com.baijiahulian.live.ui.utils.AvatarLoader;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.MicrollWaitView;
import com.baijiahulian.live.ui.viewsupport.VideoGridView;
import com.baijiahulian.live.ui.viewsupport.VideoRenderView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Index 0 of the grid is treated as the local user's tile: onMicrollStarted inserts it there, and
 * onMicState and onMicOff remove or update it by position.
 */
public class VideoSpeakFragment extends BaseFragment implements MicrophoneView {

    // Tag key under which every video view keeps the id of its user
    public static final int viewTagKey = IdRes.video_user_id_tag;

    /**
     * A 90x68 dp tile, used whenever the grid holds more than one view.
     */
    private LinearLayout.LayoutParams smallItemParams;

    /**
     * A 180x136 dp tile, used when a single remote view fills the grid.
     */
    private LinearLayout.LayoutParams largeItemParams;

    /**
     * The fragment's own copy of the last user list; refreshVideoViews draws tiles from its first
     * four entries.
     */
    private List<IMediaModel> mediaModels = new ArrayList<>();

    private VideoGridView videoGrid;

    /**
     * Set once a hand-raise is sent or acknowledged and cleared on connect, cancel, close or mic
     * end; it selects the status text variant and lets onPickCancelled start the session.
     */
    private boolean isMicrollRequested;

    /**
     * True from onMicrollStarted until the session ends; it hides the wait view and switches the
     * status text to the connected message.
     */
    private boolean isConnected;

    /**
     * Keeps the delayed snapshot to one per connection; onMicrollStarted clears it and
     * updateMicrollStatus sets it when it starts the thread.
     */
    private boolean snapshotTaken;
    /**
     * Last audio and video states seen by onMicState, compared with each new report so a toast
     * appears only on a change.
     */
    private boolean isAudioOn;
    private boolean isVideoOn;

    private MicrophonePresenter presenter;

    /**
     * Bound to the thread that creates the fragment and used to post snapshot work back from the
     * worker thread; onDestroy drops its pending posts.
     */
    private final Handler handler = new Handler();

    private RelativeLayout videoContainer;
    private RelativeLayout toggleLayout;
    private LinearLayout leftPanel;

    private ImageView expandIcon;
    private LinearLayout slidePanel;

    private LinearLayout slideBar;

    private ImageView hintIcon;

    private TextView statusText;

    private MicVolumeView micVolumeView;


    private MicrollWaitView microllWaitView;


    private ImageView closeIcon;


    /**
     * Duration in milliseconds shared by all four panel animations.
     */
    private int animDuration = 200;

    /**
     * Drawing cache of snapshotLayout that drawSnapshot paints onto; recycled in onDestroy.
     */
    private Bitmap snapshotBitmap;

    private LinearLayout snapshotLayout;

    private RelativeLayout connectLayout;

    private ImageView avatarView;

    private LinearLayout emptyLayout; 

    /**
     * Read from the "right_margin" argument and applied as the left panel's left margin; it stays
     * 0 when no arguments are passed.
     */
    private int rightMargin;

    private Map<String, AtomicBoolean> userStateMap = new ConcurrentHashMap<>();

    /**
     * Animates the container back from the offset (-width, +height) that slideOutPanel leaves it
     * at to its resting place, and shows the toggle only once it arrives. It depends on measured
     * sizes, so before layout both distances are 0.
     */
    private void slideInPanel() {
        (videoContainer).setPivotX(0);
        (videoContainer).setPivotY(videoContainer.getMeasuredHeight());

        AnimatorSet panelAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(videoContainer, "translationX", -videoContainer.getMeasuredWidth(), 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(videoContainer, "translationY", videoContainer.getMeasuredHeight(), 0);

        panelAnimatorSet.setDuration(animDuration);
        panelAnimatorSet.setInterpolator(new DecelerateInterpolator());

        panelAnimatorSet.play(animatorX).with(animatorY);

        panelAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toggleLayout.setVisibility(View.VISIBLE);
            }
        });
        panelAnimatorSet.start();
    }

    /**
     * The toggle and the container are set to GONE as the animation starts, and the container is
     * left translated by (-width, +height), which are the start values slideInPanel uses.
     */
    private void slideOutPanel() {
        int panelWidth = videoContainer.getMeasuredWidth();
        int panelHeight = videoContainer.getMeasuredHeight();
        AnimatorSet panelAnimatorSet = new AnimatorSet();

        (videoContainer).setPivotX(0);
        (videoContainer).setPivotY(-videoContainer.getMeasuredHeight());

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(videoContainer, "translationX", 0, -videoContainer.getMeasuredWidth());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(videoContainer, "translationY", 0, videoContainer.getMeasuredHeight());

        panelAnimatorSet.setDuration(animDuration);
        panelAnimatorSet.setInterpolator(new DecelerateInterpolator());

        panelAnimatorSet.play(animatorX).with(animatorY);
        panelAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toggleLayout.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
            }
        });
        panelAnimatorSet.start();
    }

    /**
     * Slides the panel from minus the slide bar's width back to 0. The expand icon is hidden at
     * the start, and the presenter's preview is stopped at the end. The snapshot code checks that
     * hidden icon to tell that the panel is expanded.
     */
    private void expandSlidePanel() {
        int panelWidth = videoContainer.getMeasuredWidth();
        int panelHeight = videoContainer.getMeasuredHeight();
        AnimatorSet panelAnimatorSet = new AnimatorSet();

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(slidePanel, "translationX", -slideBar.getMeasuredWidth(), 0);


        panelAnimatorSet.setDuration(animDuration);
        panelAnimatorSet.setInterpolator(new DecelerateInterpolator());

        panelAnimatorSet.play(animatorX);
        panelAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (presenter != null) {
                    presenter.stopPreview();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                expandIcon.setVisibility(View.GONE);
            }
        });
        panelAnimatorSet.start();
    }

    /**
     * Slides the panel left by the bar width minus 34 dp, so a 34 dp strip stays on screen; for
     * example a 300 px bar at density 2 ends at -300 + 68 = -232 px.
     */
    private void collapseSlidePanel() {
        expandIcon.setVisibility(View.VISIBLE);

        AnimatorSet panelAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(slidePanel, "translationX", 0,
                (-slideBar.getMeasuredWidth() + DensityUtils.dpToPx(getActivity(), 34.0F)));


        panelAnimatorSet.setDuration(animDuration);
        panelAnimatorSet.setInterpolator(new DecelerateInterpolator());

        panelAnimatorSet.play(animatorX);
        panelAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        panelAnimatorSet.start();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_video_speak;
    }

    /**
     * The layout parameters are turned into pixels here, and the arguments are read before
     * initViews because initViews applies rightMargin.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        smallItemParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 90.0F), DensityUtils.dpToPx(getActivity(), 68.0F));
        largeItemParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getActivity(), 180.0F), DensityUtils.dpToPx(getActivity(), 136.0F));

        Bundle args = getArguments();
        if (args != null) {
            rightMargin = args.getInt("right_margin");
        }
        initViews();

        // Tapping the toggle collapses everything: the container slides away and the slide panel
        // shrinks to its strip, with the expand icon shown for reopening.
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandIcon.setVisibility(View.VISIBLE);
                slideOutPanel();
                collapseSlidePanel();
            }
        });

        // The container is made visible first, because slideOutPanel left it GONE and an invisible
        // view would animate unseen.
        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoContainer.setVisibility(View.VISIBLE);
                slideInPanel();
                expandSlidePanel();
            }
        });

        // The wait view reports its new selection. REQUEST_MICROLL goes through onError, which
        // sends the hand-raise request, and CANCEL_MICROLL withdraws it.
        microllWaitView.setOnSelectStateChangeListener(new MicrollWaitView.OnSelectStateChangeListener() {
            @Override
            public void onStateChanged(MicrollWaitView.MicrollState state) {
                switch (state) {
                    case REQUEST_MICROLL:
                        onError();
                        break;

                    case CANCEL_MICROLL:
                        cancelMicrollApply();
                        break;
                }
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        videoContainer = (RelativeLayout) rootView.findViewById(IdRes.video_speak_container);
        leftPanel = (LinearLayout) rootView.findViewById(IdRes.video_speak_left_panel);
        snapshotLayout = (LinearLayout) rootView.findViewById(IdRes.video_speak_snapshot_layout);

        slidePanel = (LinearLayout) rootView.findViewById(IdRes.video_speak_slide_panel);

        toggleLayout = (RelativeLayout) rootView.findViewById(IdRes.video_speak_toggle_layout);
        expandIcon = (ImageView) rootView.findViewById(IdRes.video_speak_expand_icon);
        slideBar = (LinearLayout) rootView.findViewById(IdRes.video_speak_slide_bar);

        videoGrid = new VideoGridView(getActivity());

        microllWaitView = (MicrollWaitView) rootView.findViewById(IdRes.video_speak_microll_wait_view);
        statusText = (TextView) rootView.findViewById(IdRes.video_speak_status_text);
        emptyLayout = (LinearLayout) rootView.findViewById(IdRes.video_speak_empty_layout);

        hintIcon = (ImageView) rootView.findViewById(IdRes.video_speak_hint_icon);
        micVolumeView = (MicVolumeView) rootView.findViewById(IdRes.video_speak_mic_volume_view);
        closeIcon = (ImageView) rootView.findViewById(IdRes.video_speak_close_icon);

        connectLayout = (RelativeLayout) rootView.findViewById(IdRes.video_speak_connect_layout);
        avatarView = (ImageView) rootView.findViewById(IdRes.video_speak_avatar);


        // The cast requires the left panel's parent to be a LinearLayout.
        LinearLayout.LayoutParams leftPanelLayoutParams = (LinearLayout.LayoutParams) leftPanel.getLayoutParams();
        leftPanelLayoutParams.leftMargin = rightMargin;
        leftPanel.setLayoutParams(leftPanelLayoutParams);

        RelativeLayout.LayoutParams videoGridParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(getContext(), 180.0F),
                DensityUtils.dpToPx(getContext(), 136.0F));
        videoContainer.addView(videoGrid, 0, videoGridParams);


        // Volume meter colours come from the active skin rather than fixed resources.
        micVolumeView.setColors(SkinManager.getInstance().getColor(ColorIds.mic_volume_primary),
                SkinManager.getInstance().getColor(ColorIds.mic_volume_secondary));
    }


    /**
     * The wait view shows only while not connected; on connect it is hidden and its selection
     * reset, so a later session starts from the initial state.
     */
    private void updateWaitView() {
        if (!isConnected) {
            microllWaitView.setVisibility(View.VISIBLE);
        } else {
            microllWaitView.setVisibility(View.GONE);
            microllWaitView.resetState();
        }
    }

    /**
     * Shows the empty placeholder only when the grid has no tiles at all, the local tile included.
     */
    private void updateEmptyView() {
        if (videoGrid.getChildCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one of two queue messages, giving the number a 13 sp size and the highlight colour.
     * The spans start after fixed prefixes of 2 and 8 characters. For example, totalPeople 12
     * gives "当前12人已举手", styled from 2 to 4. Any other state returns an empty builder.
     */
    public SpannableStringBuilder buildStatusText(MicrollWaitView.MicrollState state, String number, int totalPeople) {

        SpannableStringBuilder builder;
        builder = new SpannableStringBuilder();

        if (state == MicrollWaitView.MicrollState.CANCEL_MICROLL) {
            builder.append("当前").append(String.valueOf(totalPeople)).append("人已举手");
            builder.setSpan(new AbsoluteSizeSpan(13, true),
                    2, safeLength(String.valueOf(totalPeople)) + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.microll_number_highlight)), 2,
                    safeLength(String.valueOf(totalPeople)) + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else if (state == MicrollWaitView.MicrollState.REQUEST_MICROLL) {
            builder.append("已举手,前面还有").append(String.valueOf(number)).append("人");
            builder.setSpan(new AbsoluteSizeSpan(13, true),
                    8, safeLength(String.valueOf(number)) + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.microll_number_highlight)), 8,
                    safeLength(String.valueOf(number)) + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }


        return builder;
    }

    /**
     * Returns 0 for null or empty text, so the span end never runs past the number.
     */
    private int safeLength(String content) {
        return TextUtils.isEmpty(content) ? 0 : content.length();
    }

    /**
     * Sends the cancel and clears both flags only when a presenter exists; otherwise nothing
     * changes.
     */
    private void cancelMicrollApply() {
        if (presenter != null) {
            presenter.requestMicrollApplyCancel();
            isMicrollRequested = false;
            isConnected = false;
        }
    }

    private void showTip(String tip) {
        showToast(tip);
    }

    /**
     * Only parent rooms take a preview snapshot. The presenter must already be set, because it is
     * dereferenced without a check.
     */
    private void startSnapshotThread() {
        if (!presenter.isParentRoom()) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                takeSnapshotDelayed();
            }
        });
        thread.start();
    }

    // Runs on a worker thread: waits two seconds, then snapshots the local preview if the panel is shown
    private void takeSnapshotDelayed() {
        // If the sleep is interrupted, the stack trace is printed and the snapshot attempt still
        // goes ahead.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Posted to the main thread. The snapshot is taken only while the panel is expanded
        // (expand icon gone) and the first grid child is a render view hosting the local recorder
        // view.
        handler.post(new Runnable() {
            @Override
            public void run() {
        if (expandIcon.getVisibility() == View.GONE && videoGrid.getChildAt(0) instanceof VideoRenderView) {
            final VideoRenderView videoRenderView = (VideoRenderView) videoGrid.getChildAt(0);
            if (videoRenderView.getChildAt(0) instanceof LPRecorderView) {
                LPRecorderView view = (LPRecorderView) videoRenderView.getChildAt(0);
                view.takeSnapshot(new OnSnapshotFinishListener() {
                    @Override
                    public void onFinish(Bitmap bitmap) {
                        drawSnapshot(videoRenderView, bitmap);
                    }
                });
            }
        }
            }
        });
    }

    /**
     * Paints onto snapshotLayout's drawing cache: the frame scaled to 180x136 dp at the origin,
     * then the name label's own cache at y = 106 dp, which is the bottom 30 dp of the tile. The
     * presenter gets a separate bitmap made from that cache, and the captured frame is recycled
     * after use.
     */
    private void drawSnapshot(VideoRenderView videoRenderView, Bitmap bitmap) {
        snapshotLayout.setDrawingCacheEnabled(true);
        snapshotLayout.buildDrawingCache();
        snapshotBitmap = snapshotLayout.getDrawingCache();
        Canvas canvas = new Canvas(snapshotBitmap);
        Bitmap snapshotImg = Bitmap.createScaledBitmap(bitmap, DensityUtils.dpToPx(getContext(), 180.0F), DensityUtils.dpToPx(getContext(), 136.0F), true);
        canvas.drawBitmap(snapshotImg, 0, 0, null);
        videoRenderView.getTvName().setDrawingCacheEnabled(true);
        videoRenderView.getTvName().buildDrawingCache();
        canvas.drawBitmap(videoRenderView.getTvName().getDrawingCache(), 0, DensityUtils.dpToPx(getContext(), 106.0F), null);

        if (presenter != null) {
            presenter.setPreviewBitmap(Bitmap.createBitmap(snapshotBitmap));
        }

        bitmap.recycle();
    }


    @Override
    public void onMicState(boolean isAudioOn, boolean isVideoOn) {

        if(isAudioOn != this.isAudioOn){
            Toast.makeText(getActivity(),isAudioOn ? "老师打开了您的音频":"老师关闭了您的音频",Toast.LENGTH_SHORT).show();
        }
        if(isVideoOn != this.isVideoOn){
            Toast.makeText(getActivity(),isVideoOn ? "老师打开了您的视频":"老师关闭了您的视频",Toast.LENGTH_SHORT).show();
        }

        this.isAudioOn = isAudioOn;
        this.isVideoOn = isVideoOn;
        
        // The audio-only and video branches cast child 0 directly, so they expect the local tile
        // to be present.
        if (!isAudioOn && !isVideoOn) {
            if(videoGrid.getChildAt(0) != null && videoGrid.getChildAt(0) instanceof VideoRenderView){
                videoGrid.removeViewAt(0);
            }
        } else if (isAudioOn && !isVideoOn && presenter != null) {
            VideoRenderView videoRenderView = (VideoRenderView) videoGrid.getChildAt(0);
            videoRenderView.showCameraOff();
        } else {
            VideoRenderView videoRenderView = (VideoRenderView) videoGrid.getChildAt(0);
            videoRenderView.getLoadingView().setVisibility(View.GONE);
        }

        // The flags are cleared before setRecordingAudioVideo and stopMic, so the status and wait
        // views already show the ended state.
        if(presenter != null){
            if(!isAudioOn && !isVideoOn){
                connectLayout.setVisibility(View.GONE);
                isConnected = false;
                isMicrollRequested = false;
                updateEmptyView();
                if (isAdded()) showTip("连麦结束");
            }
            presenter.setRecordingAudioVideo(isAudioOn,isVideoOn);
            if(!isAudioOn && !isVideoOn){
                presenter.stopMic();
            }
        }

        videoGrid.refreshChildLayout();
        updateWaitView();
    }

    @Override
    public void onMicOff() {
        if (presenter != null) {
            presenter.setRecordingAudioVideo(false, false);
            presenter.stopMic();
        }
        if (videoGrid.getChildAt(0) != null) {
            videoGrid.removeViewAt(0);
        }
        resetMicrollState();
        updateWaitView();
    }

    @Override
    public void onUserJoined(IMediaModel mediaModel) {
        addMediaView(mediaModel);
    }

    @Override
    public void onUserLeft(IMediaModel mediaModel) {
        if (presenter != null) {
            presenter.getPlayer().playAVClose(mediaModel.getUser().getUserId());
        }
        removeMediaView(mediaModel);
    }

    @Override
    public void onError() {
        if (presenter != null && presenter.checkMicPermission() && presenter.isMicEnabled()) {
            isMicrollRequested = true;
            if (presenter.getRoomInfo() != null && presenter.getRoomInfo().room != null) {
                LiveConstants.RoomInfo roomInfo = presenter.getRoomInfo().room;
            }
            presenter.requestMicrollApply(-1);
        }
    }

    @Override
    public void onApplyReceived(LPResRoomMicrollApplyModel applyModel) {
        isMicrollRequested = true;
        if (presenter != null) {
            presenter.setMicPosition(2, 1);
        }
        String numberStr;
        if (applyModel.order > 0 && applyModel.order <= 99) {
            numberStr = String.valueOf(applyModel.order - 1);
        } else {
            numberStr = "99+";
        }
        updateMicrollStatus(String.valueOf(numberStr), 0);
    }

    @Override
    public void onOrderUpdated(LPResRoomMicrollOrderUpdate orderUpdate) {
        String numberStr;
        if (orderUpdate.order > 0 && orderUpdate.order <= 99) {
            numberStr = String.valueOf(orderUpdate.order - 1);
        } else {
            numberStr = "99+";
        }

        updateMicrollStatus(String.valueOf(numberStr), orderUpdate.total);
    }

    /**
     * Builds the local tile with its recorder preview wired to the presenter and tags it with the
     * current user's id. It is inserted at index 0, where the other handlers expect it.
     */
    public void onMicrollStarted() {
        VideoRenderView view = new VideoRenderView(getActivity(), true);
        presenter.getRecorder().setPreview(view.getRecorderView());

        view.getLoadingView().setVisibility(View.GONE);
        view.setTag(viewTagKey, presenter.getCurrentUser().getUserId());

        if (presenter != null){
            view.setName(ViewAnimator.shortenName(presenter.getCurrentUser().getName()), formatGroupName(presenter.getRoomId()));
        }

        videoGrid.addView(view, 0);
        videoGrid.refreshChildLayout();


        // Recording is turned on for both audio and video after leaveMic, and the volume is set to
        // 0.
        if (presenter != null) {
            presenter.leaveMic();
            presenter.setRecordingAudioVideo(true, true);
            presenter.setVolume(0);
        }


        connectLayout.setVisibility(View.VISIBLE);
        AvatarLoader.load(getActivity(), presenter.getCurrentUser().getAvatar(), avatarView);

        isConnected = true;
        // Clearing snapshotTaken lets the next updateMicrollStatus call start one snapshot for
        // this connection.
        snapshotTaken = false;
        isMicrollRequested = false;

        showTip("连麦成功");

        updateEmptyView();
        updateWaitView();

    }

    @Override
    public void onPicked(LPResRoomMicrollPickModel pickModel) {
        // Shows a toast for pick mode 1 when the picked student number is not the current user's.
        if (!pickModel.studentNum.equals(presenter.getCurrentUser().getUser().getNumber()) && pickModel.mode == 1) {
            showTip("随机连麦");
        }
    }

    @Override
    public void onPickCancelled(LPResRoomMicrollPickModel cancelledModel) {
        if (!isMicrollRequested) {
            if (presenter != null) {
                presenter.setVolume(2);
                return;
            }
        }

        isAudioOn = true;
        isVideoOn = true;
        onMicrollStarted();
        if (presenter != null) {
            presenter.setMicPosition(2, 2);
        }
    }

    @Override
    public void onClosed() {
        isMicrollRequested = false;
        isConnected = false;
        microllWaitView.resetState();
    }

    @Override
    public void onUserUpdated(IMediaModel mediaModel) {
        updateMediaState(mediaModel);
    }

    @Override
    public void showMessage(String msg) {
        if (videoGrid != null) {
            videoGrid.hideLoading(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            videoGrid.removeViewsByTag(presenter.getCurrentUser().getUserId());
            presenter.closeMic();
            resetMicrollState();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        microllWaitView.cancelRotation();
        microllWaitView = null;
        if (snapshotBitmap != null && (!snapshotBitmap.isRecycled())) {
            snapshotBitmap.recycle();
        }
    }

    @Override
    public void setPresenter(MicrophonePresenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }


    @Override
    public void onUsersLoaded(List<IMediaModel> mediaModels) {
        this.mediaModels.clear();
        this.mediaModels.addAll(mediaModels);
        refreshVideoViews();
    }

    /**
     * Clears the whole grid, the local tile included, and rebuilds up to four remote tiles.
     * Exactly one model gets the large size; otherwise every tile is small. Each model must be an
     * LPResRoomActiveUserModel because of the cast used for its group id.
     */
    private void refreshVideoViews() {
        if (presenter == null) {
            return;
        }
        videoGrid.removeAllViews();
        for (int i = 0; i < 4 && i < mediaModels.size(); i++) {
            IMediaModel model = mediaModels.get(i);

            VideoRenderView view = new VideoRenderView(getActivity());

            if(mediaModels.size() == 1){
                videoGrid.addView(view, largeItemParams);
            }else{
                videoGrid.addView(view, smallItemParams);
            }

            view.setName(ViewAnimator.shortenName(model.getUser().getName()),formatGroupName(((LPResRoomActiveUserModel) model).groupId));

            view.setTag(viewTagKey, model.getUser().getUserId());
            if (model.isVideoOn()) {
                view.showConnecting();
            } else {
                view.showCameraOff();
            }
            playMediaStream(model, view);
        }
        updateEmptyView();
    }

    /**
     * Adds a tile only while the grid has fewer than four. Once a tile exists, the new one and the
     * first child are both set small, while the first tile in an empty grid keeps the grid's
     * default parameters. The model must be an LPMediaModel for the group id cast.
     */
    private void addMediaView(IMediaModel model) {

        if(videoGrid != null && videoGrid.getChildCount() < 4){
            VideoRenderView view = new VideoRenderView(getActivity());
            view.setTag(viewTagKey, model.getUser().getUserId());
            if (videoGrid.getChildCount() >= 1) {
                videoGrid.addView(view, smallItemParams);
                videoGrid.getChildAt(0).setLayoutParams(smallItemParams);
            } else {
                videoGrid.addView(view);
            }

            view.setName(model.getUser().getName(),formatGroupName(((LPMediaModel) model).user.groupId));

            if (model.isVideoOn()) {
                view.showConnecting();
            } else {
                view.showCameraOff();
            }
            playMediaStream(model, view);
        }

        updateEmptyView();
    }


    /**
     * Removes every tile tagged with this user's id; i is decremented so the view that shifts into
     * the freed index is checked too. Every child must carry the tag, since equals is called on
     * it. A single remaining tile is enlarged.
     */
    private void removeMediaView(IMediaModel model) {
        for (int i = 0; i < videoGrid.getChildCount(); i++) {
            View view = videoGrid.getChildAt(i);
            if (view.getTag(viewTagKey).equals(model.getUser().getUserId())) {
                videoGrid.removeViewAt(i);
                i--;
            }
        }
        if(videoGrid.getChildCount() == 1){
            videoGrid.getChildAt(0).setLayoutParams(largeItemParams);
        }
        updateEmptyView();
    }

    /**
     * Finds the tile for the model's user, shows camera-off when video is off, and then restarts
     * playback for the new state.
     */
    private void updateMediaState(IMediaModel model) {
        int index = -1;
        // The last matching child wins. With no match, nothing is updated.
        for (int i = 0; i < videoGrid.getChildCount(); i++) {
            View child = videoGrid.getChildAt(i);
            if (child.getTag(viewTagKey).equals(model.getUser().getUserId())) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }

        if (!model.isVideoOn()) {
            VideoRenderView videoRenderView = (VideoRenderView) videoGrid.getChildAt(index);
            videoRenderView.showCameraOff();
        }

        playMedia(model, (VideoRenderView) videoGrid.getChildAt(index));

        updateEmptyView();
    }

    /**
     * Audio only starts audio playback, and video on renders into the tile's player view; with
     * both off nothing is played. Returns early when the player is not available.
     */
    private void playMediaStream(IMediaModel model, VideoRenderView videoRenderView) {
        LPPlayer player = presenter.getPlayer();

        if (player == null){
            return;
        }

        if (model.isAudioOn() && !model.isVideoOn()) {
            player.playAudio(model.getUser().getUserId());
        } else if (model.isVideoOn()) {
            player.playVideo(model.getUser().getUserId(), videoRenderView.getLPPlayerView());
        }
    }

    /**
     * While connected, it shows the connected message and starts at most one snapshot per
     * connection. While waiting, the isMicrollRequested flag picks between the queue-position text
     * and the total-raised text.
     */
    private void updateMicrollStatus(String number, int total) {
        if (isConnected) {
            statusText.setText(getString(StringRes.microll_connected_status));
            statusText.setTextColor(SkinManager.getInstance().getColor(ColorIds.microll_status_connected));
            if (!snapshotTaken) {
                startSnapshotThread();
                snapshotTaken = true;
            }
        } else {
            statusText.setTextColor(SkinManager.getInstance().getColor(ColorIds.microll_status_waiting));
            if (!isMicrollRequested) {
                statusText.setText(buildStatusText(MicrollWaitView.MicrollState.CANCEL_MICROLL, number, total));
            } else {
                statusText.setText(buildStatusText(MicrollWaitView.MicrollState.REQUEST_MICROLL, number, total));
            }
        }
    }

    /**
     * Returns an empty string when there is no presenter or the client type is Gsx. Otherwise it
     * fills the group-name format resource with the shortened group name, or with a fixed default
     * name when the formatted name is empty. It uses the base class's context field.
     */
    private String formatGroupName(String groupId) {
        String pattern;
        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx){
            return "";
        }else if(presenter != null){
            String groupName = presenter.formatName(groupId);
            if(TextUtils.isEmpty(groupName)){
                String defaultGroupName = "启明老师";
                pattern = String.format(context.getString(StringRes.group_name_format), defaultGroupName);
            }else {
                pattern = String.format(context.getString(StringRes.group_name_format), ViewAnimator.shortenName(groupName));
            }
        }else{
            return "";
        }
        return pattern;
    }

    /**
     * Clears both flags, hides the connect layout and refreshes the wait and empty views. Tiles
     * are not removed here, and the end toast shows only while the fragment is added.
     */
    public void resetMicrollState() {
        isConnected = false;
        isMicrollRequested = false;
        updateWaitView();
        videoGrid.refreshChildLayout();
        connectLayout.setVisibility(View.GONE);
        updateWaitView();
        updateEmptyView();
        if (isAdded()) showTip("连麦结束");
    }

    /**
     * Plays audio for an audio-only user or video into the tile for a user with video on. It
     * checks for a missing presenter rather than a missing player.
     */
    private void playMedia(IMediaModel model, VideoRenderView videoRenderView) {

        if (presenter == null){
            return;
        }

        if (model.isAudioOn() && !model.isVideoOn()) {
            LPPlayer player = presenter.getPlayer();
            player.playAudio(model.getUser().getUserId());
        } else if (model.isVideoOn()) {
            LPPlayer player = presenter.getPlayer();
            player.playVideo(model.getUser().getUserId(), videoRenderView.getLPPlayerView());
        }
    }
}
