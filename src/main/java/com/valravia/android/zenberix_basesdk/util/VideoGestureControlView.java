package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A surface over the video that turns touches into player gestures: tap, double tap, long press, and
 * drags that are read as volume (right half, vertical), brightness (left half, vertical) or seeking
 * (horizontal). The direction of a drag is fixed by its first move.
 */
public class VideoGestureControlView extends RelativeLayout {

    public interface VideoGestureControlListener {
        void onDown(MotionEvent event);

        void singleClick(MotionEvent event);

        void onDoubleTap();

        void onLongPress(boolean isDoublePress);

        void scrollUp();

        void changeVolume(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY);

        void changeBrightness(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY);

        void slideProgress(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY);
    }

    private static final int NONE = 0, VOLUME = 1, BRIGHTNESS = 2, PROGRESS = 3;

    private VideoGestureControlListener listener;
    private GestureDetector gestureDetector;
    private int scrollMode = NONE;
    private boolean longPressing;
    private boolean doublePressed;

    public VideoGestureControlView(Context context) {
        this(context, null);
    }

    public VideoGestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = NONE;
                if (listener != null) listener.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.singleClick(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doublePressed = true;
                if (listener != null) listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressing = true;
                if (listener != null) listener.onLongPress(doublePressed);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener == null || e1 == null) return false;
                if (scrollMode == NONE) {
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        scrollMode = PROGRESS;
                    } else {
                        scrollMode = e1.getX() > getWidth() / 2f ? VOLUME : BRIGHTNESS;
                    }
                }
                switch (scrollMode) {
                    case VOLUME:
                        listener.changeVolume(e1, e2, distanceX, distanceY);
                        break;
                    case BRIGHTNESS:
                        listener.changeBrightness(e1, e2, distanceX, distanceY);
                        break;
                    default:
                        listener.slideProgress(e1, e2, distanceX, distanceY);
                        break;
                }
                return true;
            }
        });
        setClickable(true);
    }

    public void setVideoGestureControlListener(VideoGestureControlListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if ((scrollMode != NONE || longPressing) && listener != null) {
                listener.scrollUp();
            }
            scrollMode = NONE;
            longPressing = false;
            doublePressed = false;
        }
        return handled || super.onTouchEvent(event);
    }
}
