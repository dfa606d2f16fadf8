/*
 * Shows a banner at the top of the message list after a forward, offering a jump to the first
 * recipient's chat, then slides it up out of view. show stores the recipient, inflates and
 * attaches the banner on first use, makes it visible and schedules the hide animation. A click
 * either just hides the banner, when the recipient is the current chat, or posts an EnterChatEvent
 * and opens the recipient's session shortly after.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.data.RecentPersonBean;
import com.ixtavan.ei.common.data.RecentType;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.event.EnterChatEvent;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;
public class ForwardPatternTopView {
    private final Container container;
    private final View rootView;
    private View contentView;
    private TextView forwardSessionTv;
    /**
     * Replaced on every show and read only when the banner is clicked.
     */
    private RecentPersonBean firstContactInfo;
    private final Context context;

    public ForwardPatternTopView(Container container, View rootView) {
        this.container = container;
        this.context = container.activity;
        this.rootView = rootView;
    }

    private void init() {
        // Must run once only; show guards it by checking contentView for null. The banner is added
        // full-width with top gravity over the list container.
        FrameLayout rootContainer = rootView.findViewById(R.id.message_activity_list_view_container);
        contentView = LayoutInflater.from(context).inflate(R.layout.nim_forward_pattern_top_layout, null);
        forwardSessionTv = contentView.findViewById(R.id.jump_to_new_chat);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        rootContainer.addView(contentView, layoutParams);
        setClickListener();
    }

    private void setClickListener() {
        forwardSessionTv.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            String sessionId = firstContactInfo.getContactId();
            // Any contact type other than Team opens a P2P session.
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
            if (firstContactInfo.getType() == RecentType.Team) {
                sessionTypeEnum = SessionTypeEnum.Team;
            }
            // When the recipient is already the open chat, the banner is hidden and no navigation
            // happens.
            if (sessionId.equals(container.account)) {
                contentView.clearAnimation();
                contentView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(contentView, View.GONE);
                return;
            }
            EventBus.getDefault().post(new EnterChatEvent());

            SessionTypeEnum finalSessionTypeEnum = sessionTypeEnum;
            // Navigation is deferred 20 ms on the main looper, so it runs after the event is
            // posted and the click handler has returned.
            new Handler(AppConfig.INSTANCE.getApplication().getMainLooper()).postDelayed(() -> {
                if (finalSessionTypeEnum == SessionTypeEnum.P2P) {
                    //私聊
                    SessionHelper.startP2PSession(context, sessionId);
                } else {
                    //群聊
                    SessionHelper.startTeamSession(context, sessionId);
                }
            },20);
        });
    }

    public void show(RecentPersonBean personBean) {
        firstContactInfo = personBean;
        // Lazy inflation means repeated calls reuse one banner view.
        if (contentView == null) {
            init();
        }
        contentView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
        startHideAnimator();
    }

    public void startHideAnimator() {
        // Posted so the height is read after layout. A 120 px banner translates to -120, fully
        // above its top edge, starting after 2000 ms and taking 500 ms.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.animate().translationY(-contentView.getHeight()).setDuration(500).setStartDelay(2000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Translation is reset while the view is hidden, so the next show
                                // starts from the resting position.
                                contentView.setTranslationX(0);
                                contentView.setTranslationY(0);
                                contentView.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(contentView, View.GONE);
                            }
                        });
            }
        });
    }
}
