/*
 * A round button that switches between REQUEST_MICROLL, WAITING and CANCEL_MICROLL, with an icon
 * centred over an SVGA loading view. A click during WAITING only shows a toast. Any other click
 * toggles selection, hides the loading view when selected, notifies the listener, and then runs a
 * 5-second animator on the icon. While it runs the state is WAITING. When it ends,
 * updateSelectedIcon picks the cancel or request drawable and state from the selection. resetState
 * clears the selection and restores the request icon.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.opensource.svgaplayer.SVGAImageView;

public class MicrollWaitView extends RelativeLayout implements View.OnClickListener {

    /**
     * Changed only by the animator's listener and by updateSelectedIcon.
     */
    private MicrollState state = MicrollState.REQUEST_MICROLL;

    public enum MicrollState {
        REQUEST_MICROLL(0), WAITING(1), CANCEL_MICROLL(2);
        int code;

        MicrollState(int code) {
            this.code = code;
        }
    }

    private ImageView iconView;
    private SVGAImageView loadingView;

    private ObjectAnimator rotateAnimator;

    public MicrollWaitView(Context context) {
        this(context, null);
    }

    public MicrollWaitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrollWaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconView = new ImageView(context);
        loadingView = new SVGAImageView(context);
        // The icon is 36 dp and the loading view 100 dp, both centred. The loading view is added
        // later, so it draws on top.
        LayoutParams iconlp = new LayoutParams(DensityUtils.dip2px(context, 36), DensityUtils.dip2px(context, 36));
        LayoutParams loadinglp = new LayoutParams(DensityUtils.dip2px(context, 100), DensityUtils.dip2px(context, 100));
        iconlp.addRule(CENTER_IN_PARENT, TRUE);
        loadinglp.addRule(CENTER_IN_PARENT, TRUE);
        addView(iconView, iconlp);
        addView(loadingView, loadinglp);
        // Kept for the toast, which casts it to Activity, so this view needs an Activity context.
        this.context = context;
        setSelected(false);
        setOnClickListener(this);
        showDefaultIcon();
    }

    private void showRequestIcon() {
        iconView.setVisibility(VISIBLE);
        iconView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.microllWaiting));
        startRotation();
    }

    private void updateSelectedIcon() {
        if (isSelected()) {
            iconView.setVisibility(VISIBLE);
            iconView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.microllCancel));
            state = MicrollState.CANCEL_MICROLL;
        } else {
            iconView.setVisibility(VISIBLE);
            state = MicrollState.REQUEST_MICROLL;
            iconView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.microllRequest));
        }
    }

    private void showDefaultIcon() {
        iconView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.microllRequest));
    }

    private void startRotation() {
        if (rotateAnimator == null) {
            // Created once on iconView's rotation property and reused until cancelRotation clears
            // it.
            rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 0);
        }
        rotateAnimator.setDuration(5000);
        // Removing the old listeners first leaves exactly one listener on a reused animator.
        rotateAnimator.removeAllListeners();
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                state = MicrollState.WAITING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cancelRotation();
                updateSelectedIcon();
            }
        });
        rotateAnimator.start();
    }

    public void cancelRotation() {
        if (rotateAnimator != null) {
            // Listeners are removed before end(), so ending here does not re-enter onAnimationEnd
            // and updateSelectedIcon.
            rotateAnimator.removeAllListeners();
            rotateAnimator.end();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void resetState() {
        setSelected(false);
        if (rotateAnimator != null)
            rotateAnimator.end();
        updateSelectedIcon();
    }

    private OnSelectStateChangeListener listener;
    private Context context;

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to VdsAgent before it is handled.
        VdsAgent.onClick(this, v);
        if (state == MicrollState.WAITING) {
            UIToastUtil.getInstance().showToast((Activity) context, getResources().getString(StringRes.microllWaitingToast));
        } else {
            setSelected(!isSelected());
            if (isSelected()) {
                loadingView.setVisibility(GONE);
            } else {
                loadingView.setVisibility(VISIBLE);
            }
            if (listener != null) {
                // The listener gets the state from before this click's animation: a first click
                // reports REQUEST_MICROLL, and a click after the animation ends while selected
                // reports CANCEL_MICROLL.
                listener.onStateChanged(state);
            }
            showRequestIcon();
        }
    }

    public interface OnSelectStateChangeListener {
        void onStateChanged(MicrollState state);
    }

    public void setOnSelectStateChangeListener(OnSelectStateChangeListener onSelectStateChangeListener) {
        this.listener = onSelectStateChangeListener;
    }
}
