/*
 * A layout that holds up to three snapshot-capable video views, full, left and right-top; each
 * setter adds its view as a child and sets the layout mode, full or split, and takeSnapShot sends
 * the snapshot request to the view that matches the current mode.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.widget.RelativeLayout;

import com.shijie.rendermanager.videoRender.VideoView;
import com.zenberix.livecore.listener.OnSnapshotListener;

public class LPXStreamVideoViews
        extends RelativeLayout {

    private LPXStreamPlayerViewType viewType;
    private LPXStreamSnapView fullView;
    private LPXStreamSnapView leftView;
    private LPXStreamSnapView rightTopView;

    String leftStreamId;
    String rightTopStreamId;

    LPXStreamVideoViews(Context context) {
        super(context);
        viewType = LPXStreamPlayerViewType.VIEW_TYPE_FULL;
    }

    public LPXStreamSnapView getFullView() {
        return fullView;
    }

    public LPXStreamSnapView getLeftView() {
        return leftView;
    }

    public VideoView getRightTopView() {
        return rightTopView;
    }

    /**
     * Pause and resume reach only the left and right-top views, not fullView.
     */
    public void onPause() {
        if (leftView != null) {
            leftView.onPause();
        }

        if (rightTopView != null) {
            rightTopView.onPause();
        }
    }

    public void onResume() {
        if (leftView != null) {
            leftView.onResume();
        }

        if (rightTopView != null) {
            rightTopView.onResume();
        }
    }

    public void release() {
        // Drops the references only; views already added stay children of this layout.
        fullView = null;
        rightTopView = null;
        leftView = null;
    }

    public void setFullView(LPXStreamSnapView fullView) {
        this.fullView = fullView;
        this.viewType = LPXStreamPlayerViewType.VIEW_TYPE_FULL;
        addView(fullView);
    }

    public void setLeftView(LPXStreamSnapView leftView) {
        this.leftView = leftView;
        this.viewType = LPXStreamPlayerViewType.VIEW_TYPE_SPLIT;
        addView(leftView);
    }

    public void setRightTopView(LPXStreamSnapView rightTopView) {
        this.rightTopView = rightTopView;
        this.viewType = LPXStreamPlayerViewType.VIEW_TYPE_SPLIT;
        addView(rightTopView);
    }

    void setViewType(LPXStreamPlayerViewType type) {
        this.viewType = type;
    }

    public void switchView() {
        // Swaps the references but not the child views on screen, so a later split-mode snapshot
        // goes to the former right-top view.
        LPXStreamSnapView temp;
        temp = this.leftView;
        this.leftView = this.rightTopView;
        this.rightTopView = temp;
    }

    void takeSnapShot(OnSnapshotListener l) {
        // Full mode captures the left three quarters of fullView, split mode the whole left view;
        // when the view for the mode is null no snapshot is requested and the listener is never
        // called.
        switch (viewType) {
            case VIEW_TYPE_FULL:
                if (fullView != null)
                    fullView.takeSnapShot(LPXStreamSnapView.SnapShotType.LEFT, l);
                break;
            case VIEW_TYPE_SPLIT:
                if (leftView != null)
                    leftView.takeSnapShot(LPXStreamSnapView.SnapShotType.FULL, l);
                break;
        }
    }
}
