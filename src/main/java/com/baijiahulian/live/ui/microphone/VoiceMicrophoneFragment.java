/*
 * Voice mic-queue panel: before going on mic it shows the user's place in the queue, and once on
 * mic it shows their avatar, name and volume meter, alongside a slide-out row of other users'
 * media. MicrophonePresenter drives it through the MicrophoneView callbacks, and the fragment
 * calls back into the presenter to apply, cancel, attach or detach audio and set volume. Two
 * flags, onMic and waiting, hold the state that refreshUi and updateStatus read to choose which
 * views are visible. The user row is delegated to MicrophoneListRecycler over micLayout.
 * setPresenter must run before init for the row to receive group data.
 */
package com.baijiahulian.live.ui.microphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.microll.MicrophonePresenter;
import com.baijiahulian.live.ui.microll.MicrophoneView;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.baijiahulian.live.ui.viewsupport.MicVolumeView;
import com.baijiahulian.live.ui.viewsupport.MicrollWaitView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连麦ui
 */
public class VoiceMicrophoneFragment extends BaseFragment implements MicrophoneView {

    private ViewGroup rootView;
    private View slideView;
    private ImageView micButton;
    private HorizontalScrollView scrollView;
    private LinearLayout micLayout;
    private MicVolumeView volumeView;
    /**
     * Built in init over micLayout; the user callbacks at the end call it without a null check, so
     * they require init to have run. Released in onDestroy.
     */
    private MicrophoneListRecycler listRecycler;
    private TextView titleText, statusText, nameText;
    /**
     * One translationX animator, created lazily by getSlideAnimator and reused by every slide.
     */
    private ObjectAnimator slideAnimator;
    /**
     * onPicked, onMicConnected and updateStatus (when onMic is set) call this without a null
     * check, so they assume setPresenter was called.
     */
    private MicrophonePresenter presenter;
    private ImageView avatarView;
    private View extraView;
    private MicrollWaitView waitView;
    private RelativeLayout rootLayout;
    private Map<String, AtomicBoolean> loadingFlags = new ConcurrentHashMap<>();
    /**
     * onMic becomes true only in onPickCancelled and false in onStop and onMicOff; waiting is set
     * by onError and cleared by cancelMicroll, onStop and onMicOff.
     */
    private boolean onMic;   // 上麦
    private boolean waiting = false; //  排麦中
    /**
     * Bound to the thread that constructs the fragment; onDestroy drops everything still queued on
     * it.
     */
    private final Handler handler = new Handler();

    @Override
    public void setPresenter(MicrophonePresenter microphonePresenter) {
        super.setBasePresenter(microphonePresenter);
        presenter = microphonePresenter;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.voiceMicrophone;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running slide is cancelled before the reference is dropped, so it stops animating
        // slideView; passing null to removeCallbacksAndMessages clears every pending message.
        cancelSlideAnimator();
        slideAnimator = null;
        handler.removeCallbacksAndMessages(null);
        if (listRecycler != null)
            listRecycler.release();
    }

    @Override
    public void onStop() {
        // Leaving the screen resets both flags and closes the mic, so refreshUi shows the
        // not-on-mic layout on return.
        onMic = false;
        waiting = false;
        if (presenter != null) {
            presenter.closeMic();
        }
        refreshUi();
        super.onStop();
    }

    @Override
    protected void init(Bundle arguments) {
        super.init(arguments);
        initViews();
        // Needs micLayout, so it must follow initViews.
        listRecycler = new MicrophoneListRecycler(getContext(), micLayout);
        if (presenter != null) {
            listRecycler.setGroupMap(presenter.getGroupMap(), presenter.getRoomInfo(), presenter.isParentRoom());
        }
        if (presenter != null) {
            listRecycler.setGroupInfos(presenter.getGroupInfos());
            listRecycler.setPresenter(presenter);
            listRecycler.setClientType(presenter.getClientType());
        }
        // Both calls use views found by initViews: applyLayoutParams uses rootLayout and
        // applyColors uses volumeView.
        applyLayoutParams();
        initListeners();
        applyColors();
    }

    private void applyLayoutParams() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        // The cast requires rootLayout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Missing keys read as 0, so leftMargin becomes 0, width falls back to MATCH_PARENT and
        // bottom margin is 0. For example, viewWidth 720 gives a width of 720 px.
        layoutParams.leftMargin = bundle.getInt("leftMargin") != 0 ? bundle.getInt("leftMargin") : 0;
        layoutParams.width = bundle.getInt("viewWidth") != 0 ? bundle.getInt("viewWidth") : RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = bundle.getInt("bottom_margin", 0);
        rootLayout.setLayoutParams(layoutParams);
    }

    private void initViews() {
        slideView = contentView.findViewById(IdRes.slideView);
        rootView = contentView.findViewById(IdRes.rootView);
        rootLayout = contentView.findViewById(IdRes.rootLayout);
        micLayout = contentView.findViewById(IdRes.micLayout);
        extraView = contentView.findViewById(IdRes.extraView);
        avatarView = contentView.findViewById(IdRes.avatarView);
        volumeView = contentView.findViewById(IdRes.volumeView);
        titleText = contentView.findViewById(IdRes.titleText);
        statusText = contentView.findViewById(IdRes.statusText);
        nameText = contentView.findViewById(IdRes.nameText);
        micButton = contentView.findViewById(IdRes.micButton);
        waitView = contentView.findViewById(IdRes.waitView);
        scrollView = contentView.findViewById(IdRes.scrollView);
    }

    private void applyColors() {
        int colorStart = SkinManager.getInstance().getColor(ColorIds.micVolumeStart);
        int colorEnd = SkinManager.getInstance().getColor(ColorIds.micVolumeEnd);
        volumeView.setColors(colorStart, colorEnd);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button's selected state records that the panel is slid out: a selected
                // button slides it back in. Both views are then toggled so their selectors match.
                boolean b = micButton.isSelected();
                if (b) {
                    slideIn();
                } else {
                    slideOut();
                }
                micButton.setSelected(!b);
                slideView.setSelected(!b);
            }
        });

        waitView.setOnSelectStateChangeListener(new MicrollWaitView.OnSelectStateChangeListener() {
            @Override
            public void onStateChanged(MicrollWaitView.MicrollState state) {
                // Requesting goes through onError, which checks mic permission before applying;
                // any other state is ignored.
                switch (state) {
                    case REQUEST_MICROLL:
                        onError();
                        break;
                    case CANCEL_MICROLL:
                        cancelMicroll();
                        break;
                }
            }
        });
    }

    /**
     * Clears waiting, detaches audio, then withdraws the queue application through the presenter.
     */
    private void cancelMicroll() {
        waiting = false;
        if (presenter != null) {
            presenter.detachAudio();
            presenter.requestMicrollApplyCancel();
        }
    }

    private void updateName(String roomId) {
        if (presenter == null) return;
        // Gsx clients hide the name label; every other client type shows it.
        if (presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            nameText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nameText, View.GONE);
        } else {
            nameText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
        }
        String formatName = presenter.formatName(roomId);
        // A null or empty formatted name falls back to a fixed default teacher name. Either name
        // is shortened by ViewAnimator.shortenName and inserted into teacherNameFormat.
        if (TextUtils.isEmpty(formatName)) {
            nameText.setText(String.format(context.getString(StringRes.teacherNameFormat),
                    ViewAnimator.shortenName("知行老师")));
        } else {
            nameText.setText(String.format(context.getString(StringRes.teacherNameFormat),
                    ViewAnimator.shortenName(formatName)));
        }
    }

    private void loadAvatar(String url) {
        avatarView.setVisibility(View.VISIBLE);
        volumeView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(volumeView, View.VISIBLE);
        CircleCrop circleTransform = new CircleCrop();
        // Glide decodes the url as a bitmap, crops it to a circle and loads it into avatarView,
        // tied to the lifecycle of context.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(circleTransform))
                .into(avatarView);
    }

    private void slideOut() {
        if (slideView == null) return;
        // w is the width left on screen: the measured widths of micButton and extraView, plus a
        // 20dp margin when they sum to more than 0. Example: right edge 600, button 40, extra 60,
        // density 2 → w = 140, so translationX animates from 0 to -460.
        int w = 0;
        if (micButton != null) {
            w += micButton.getMeasuredWidth();
        }
        if (extraView != null) {
            w += extraView.getMeasuredWidth();
        }
        int margin = 0;
        if (w > 0) {
            margin = DensityUtils.dpToPx(context, 20.0f);
        }
        w += margin;
        ObjectAnimator animator = getSlideAnimator();
        animator.setTarget(slideView);
        animator.setFloatValues(0, -slideView.getRight() + w);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        // The user row is hidden when a slide-out starts and shown again when a slide-in starts.
        scrollView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(scrollView, View.INVISIBLE);
        animator.start();
    }

    private void slideIn() {
        if (slideView == null) return;
        ObjectAnimator animator = getSlideAnimator();
        animator.setTarget(slideView);
        // Starts from the current translation, so slideIn also reverses a slide-out that was only
        // partly done.
        animator.setFloatValues(slideView.getTranslationX(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        scrollView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(scrollView, View.VISIBLE);
        animator.start();
    }

    private void cancelSlideAnimator() {
        if (slideAnimator != null) {
            if (slideAnimator.isRunning()) {
                slideAnimator.cancel();
            }
            slideAnimator.removeAllListeners();
            slideAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Reusing the animator first cancels any running slide and strips the listeners that slideIn
     * and slideOut add, so they do not pile up; a new animator gets a 200 ms duration.
     */
    private ObjectAnimator getSlideAnimator() {
        if (slideAnimator != null) {
            cancelSlideAnimator();
        } else {
            slideAnimator = new ObjectAnimator();
            slideAnimator.setPropertyName("translationX");
            slideAnimator.setDuration(200);
        }
        return slideAnimator;
    }

    /**
     * When waitView is selected (the user had applied), this leaves the mic, attaches audio and
     * shows a success tip. Volume is then set to 0 in that case and to 2 otherwise.
     */
    public void onMicConnected() {
        if (waitView.isSelected()) {
            if (presenter != null) {
                presenter.leaveMic();
                presenter.attachAudio();
                showTip("连麦成功");
            }
        }
        presenter.setVolume(waitView.isSelected() ? 0 : 2);
    }

    /**
     * Toasts only while a presenter is set.
     */
    private void showTip(String text) {
        if (presenter != null) {
            showToast(text);
        }
    }

    /**
     * Off mic: the wait button and status show, while avatar, meter and name hide. On mic: status
     * hides, avatar and name load, and waitView is hidden and reset. The on-mic path needs
     * presenter.getCurrentUser() to be non-null.
     */
    private void refreshUi() {
        if (presenter == null) return;
        if (!onMic) {
            avatarView.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(volumeView, View.GONE);
            waitView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(waitView, View.VISIBLE);
            nameText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nameText, View.GONE);
            statusText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusText, View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusText, View.GONE);
            loadAvatar(presenter.getCurrentUser().getAvatar());
            updateName(presenter.getRoomId());
            waitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(waitView, View.GONE);
            waitView.resetState();
        }
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void onPicked(LPResRoomMicrollPickModel pickModel) {
        // The tip only appears when another student was picked with mode 1; studentNum must be
        // non-null.
        if (!pickModel.studentNum.equals(presenter.getCurrentUser().getUser().getNumber())
                && pickModel.mode == 1) {
            showTip("随机连麦");
        }
    }

    @Override
    public void onError() {
        // waiting is set only if mic permission is granted, before -1 is sent as the apply
        // argument.
        if (presenter != null && presenter.checkMicPermission()) {
            waiting = true;
            if (presenter.getRoomInfo() != null && presenter.getRoomInfo().microllListener != null) {
                LiveConstants.MicrollListener listener = presenter.getRoomInfo().microllListener;
            }
            presenter.requestMicrollApply(-1);
        }
    }

    @Override
    public void onApplyReceived(LPResRoomMicrollApplyModel applyModel) {
        if (presenter != null) {
            // The first argument is 1 both here and in onPickCancelled; the second argument is 1
            // here and 2 there.
            presenter.setMicPosition(1, 1);
        }
        int position = applyModel.order;
        // Orders 1–99 become the number of people ahead (order 3 → "2"); 0, negatives or values
        // above 99 become "99+". The apply event passes a total of 0.
        String positionText = String.valueOf((position > 0
                && position <= 99) ? position - 1 : "99+");
        updateStatus(positionText, 0);
    }

    /**
     * On mic: the title shows the user's name and status is hidden. Off mic and not waiting: a
     * fixed title, and the waitingAhead text with total highlighted. Waiting: a queue title and
     * the wait text with position.
     */
    private void updateStatus(String position, int total) {
        if (onMic) {
            titleText.setText(presenter.getCurrentUser().getName());
            statusText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusText, View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusText, View.VISIBLE);
            if (!waiting) {
                titleText.setText("语音上麦");
                SpannableString spannableString = new SpannableString(String
                        .format(getString(StringRes.waitingAhead), total));
                // The highlight covers total's digits starting at index 2, so waitingAhead must
                // place the number at offset 2. Example: total 12 → span [2, 4).
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance()
                                .getColor(ColorIds.highlightText)),
                        2, 2 + String.valueOf(total).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                statusText.setText(spannableString);
            } else {
                titleText.setText("排队中…");
                statusText.setText(buildWaitText(MicrollWaitView.MicrollState.REQUEST_MICROLL,
                        position, total));
            }
        }
    }

    /**
     * 给排名文字设置不同字体样式
     */
    public SpannableStringBuilder buildWaitText(MicrollWaitView.MicrollState state, String num, int total) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (state == MicrollWaitView.MicrollState.REQUEST_MICROLL) {
            // The prefix is 8 characters, so num starts at index 8. Example: num "99+" gets the
            // 13dp size and waitText color over [8, 11). Any other state returns an empty builder.
            ssb.append("已举手，前面还有").append(String.valueOf(num)).append("人");
            ssb.setSpan(new AbsoluteSizeSpan(13, true), 8, textLength(String.valueOf(num)) + 8,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.waitText)),
                    8, textLength(String.valueOf(num)) + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private int textLength(String num) {
        // Null or empty text counts as 0, giving an empty span.
        if (TextUtils.isEmpty(num))
            return 0;
        else
            return num.length();
    }

    @Override
    public void onOrderUpdated(LPResRoomMicrollOrderUpdate orderUpdate) {
        // Null updates are ignored; unlike onApplyReceived, this passes the real queue total.
        if (orderUpdate != null) {
            int position = orderUpdate.order;
            String positionText = String.valueOf((position > 0
                    && position <= 99) ? position - 1 : "99+");
            updateStatus(positionText, orderUpdate.total);
        }
    }

    @Override
    public void onPickCancelled(LPResRoomMicrollPickModel pickModel) {
        // onMic is set before branching. When not waiting and a presenter exists, only the volume
        // is set to 2 and refreshUi is skipped. Otherwise onMicConnected runs, the mic position is
        // set and the on-mic layout is drawn.
        onMic = true;
        if (!waiting && presenter != null) {
            presenter.setVolume(2);
            return;
        } else {
            onMicConnected();
            if (presenter != null) {
                presenter.setMicPosition(1, 2);
            }
        }
        refreshUi();
    }

    @Override
    public void onMicOff() {
        // Both flags are cleared, then audio is detached and the mic stopped. The tip is shown
        // only while the fragment is attached to an activity.
        waiting = false;
        onMic = false;
        if (presenter != null) {
            presenter.detachAudio();
            presenter.stopMic();
        }
        if (isAdded()) {
            showTip("连麦结束");
        }
        refreshUi();
    }

    @Override
    public void onUserUpdated(IMediaModel model) {
        listRecycler.refreshItem(model);
    }

    @Override
    public void onUserJoined(IMediaModel model) {
        listRecycler.addItem(model);
    }

    @Override
    public void onUserLeft(IMediaModel model) {
        // A null leaving user is ignored; the other user callbacks pass their arguments straight
        // to listRecycler.
        if (model == null)
            return;
        listRecycler.removeItem(model);
    }

    @Override
    public void onMicState(boolean openMic, boolean openCamera) {
    }

    @Override
    public void onClosed() {
        // Only the wait button's state is reset; onMic and waiting keep their values.
        waitView.resetState();
    }

    @Override
    public void onUsersLoaded(List<IMediaModel> users) {
        listRecycler.addItems(users);
    }
}
