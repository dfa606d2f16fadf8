/*
 * Shows a permission guide dialog built from its own layout on a transparent window. Opening the
 * dialog sends a click report with a fixed event id, and so does a tap on either of its two
 * buttons. Both buttons call the callback's ok when a callback is set, then dismiss the dialog.
 * The callback must be set before a tap for it to run.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PermissionGuideDialog extends Dialog {
    /**
     * Kept for reporting. reportEvent casts it to MentoringActivity, so the dialog must be created
     * with that activity as its context.
     */
    private Context context;
    private View rootView;
    private PermissionCallback callback;

    private TextView confirmButton;
    private ImageView cancelButton;


    public PermissionGuideDialog(Context context) {
        super(context);
        this.context=context;
    }

    private void bindClicks() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (callback != null) {
                    callback.ok();
                }
                reportEvent("6062850112514048");
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (callback != null) {
                    callback.ok();
                }
                reportEvent("6062858135300096");
                dismiss();
            }
        });
    }

    private void findViews() {
        confirmButton = rootView.findViewById(IdRes.CONFIRM);
        cancelButton = rootView.findViewById(IdRes.CANCEL);
    }

    /**
     * Sends nothing if the context, its live room or the room's HubbleManager is null.
     */
    private void reportEvent(String eventId){
        if (null !=context && ((MentoringActivity) context).getLiveRoom() != null && ((MentoringActivity) context).getLiveRoom().getHubbleManager() != null) {
            ((MentoringActivity) context).getLiveRoom().getHubbleManager().onPermissionDialogClickReport(eventId);
        }
    }

    public interface PermissionCallback {
        void ok();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's own layout parameters are not applied. The window
        // background is then made transparent so that only the layout itself is drawn.
        rootView = LayoutInflater.from(getContext()).inflate(LayoutIds.PERMISSION_GUIDE, null);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
        // Views are looked up only after setContentView, and clicks are bound after that, because
        // both steps need the inflated root.
        findViews();
        bindClicks();
        reportEvent("6062955586480128");
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
}
