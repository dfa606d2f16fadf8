/*
 * Shows a one-time gesture guide overlay on the playback screen and moves the user through its
 * tips by taps. When a status getter is bound, its custom info picks which first tip appears. If
 * there is no custom info, the component releases itself. Each tap on the overlay advances a fixed
 * chain of tips, asks for the player controller and sends a click report. The last tap releases
 * the component.
 */
package com.zenberix.playback.ui.component.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * 手势引导页Component
 */

public class GuideComponent extends BaseComponent {
    /**
     * Full-screen overlay that takes the taps advancing the tip chain; it is hidden when the guide
     * ends.
     */
    private RelativeLayout guideView;

    /**
     * Tip shown alone when entityType is "2"; one tap on it hides both it and the overlay.
     */
    private RelativeLayout liveBackVideoTip;
    /**
     * First, second and third tips of the chain used for any other entity type; the click handler
     * shows only one of them at a time.
     */
    private ImageView liveBackShowMarkTip;
    private ImageView liveBackMakeMarkTip;
    private ImageView liveBackSnapShotTip;

    public GuideComponent(Context context) {
        super(context);
    }

    @Override
    public void bindStateGetter(PlayerStatusGetter statusGetter) {
        super.bindStateGetter(statusGetter);
        // The views found in onInitView must already exist here, and entityType must be non-null
        // or equals throws.
        CustomParams customInfo = statusGetter.getCustomInfo();
        if (customInfo != null) {
            if (customInfo.entityType.equals("2")) {
                guideView.setVisibility(View.VISIBLE);
                liveBackVideoTip.setVisibility(View.VISIBLE);
            } else {
                guideView.setVisibility(View.VISIBLE);
                liveBackShowMarkTip.setVisibility(View.VISIBLE);
            }
        } else {
            // Without custom info there is no guide to show, so the component is released at once.
            releaseComponent();
        }
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.GUIDE_COMPONENT;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_guide, null, false);
    }

    @Override
    protected void onInitView() {
        guideView = findViewById(R.id.wzzb_guide_gesture_view);
        liveBackVideoTip = findViewById(R.id.layout_live_back_video_tip);
        liveBackShowMarkTip = findViewById(R.id.center_right_show_mark_point_tip);
        liveBackMakeMarkTip = findViewById(R.id.center_right_make_mark_point_tip);
        liveBackSnapShotTip = findViewById(R.id.center_right_snap_shot_tip);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        liveBackVideoTip.setOnClickListener(v -> {
            liveBackVideoTip.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
        });
        guideView.setOnClickListener(v -> {
            // The chain advances according to the tip that is visible now: show-mark, then
            // make-mark, then snapshot, then end. Each branch requests the controller and sends a
            // click report with its own code.
            if (liveBackShowMarkTip.getVisibility() == View.VISIBLE) {
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, null);
                liveBackShowMarkTip.setVisibility(View.GONE);
                liveBackMakeMarkTip.setVisibility(View.VISIBLE);
                PBActionStatistics.getInstance().onClickReport(getContext(), "4988429613885440");
            } else if (liveBackMakeMarkTip.getVisibility() == View.VISIBLE) {
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, null);
                liveBackMakeMarkTip.setVisibility(View.GONE);
                liveBackSnapShotTip.setVisibility(View.VISIBLE);
                PBActionStatistics.getInstance().onClickReport(getContext(), "4439980269922304");
            } else {
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, null);
                liveBackSnapShotTip.setVisibility(View.GONE);
                guideView.setVisibility(View.INVISIBLE);
                PBActionStatistics.getInstance().onClickReport(getContext(), "4439982543169536");
                // Final tap: the chain is finished, so the component is released after its last
                // report.
                releaseComponent();
            }
        });
    }
}
