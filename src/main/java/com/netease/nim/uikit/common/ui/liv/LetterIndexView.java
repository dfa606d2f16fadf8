/*
 * Splits its height into equal rows, one per letter given to setLetters, and draws each letter
 * centred in its row. It maps the touch's y to the same rows: down and move report the letter
 * under the finger through onHit, and up or cancel call onCancel. With no letters or no listener,
 * touches go to the normal View handling.
 */
package com.netease.nim.uikit.common.ui.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a member list: draws its letters top to bottom, one row each, and reports
 * the letter under the finger while it is touched.
 */
public class LetterIndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    /**
     * Never null, because setLetters turns null into an empty array; the draw and touch code rely
     * on this.
     */
    private String[] letters = new String[0];
    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#6D6E7B"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 10dp in pixels, for example 20px on a screen of density 2.
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
    }

    public void setLetters(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // A 520px view with 26 letters gives rows of 20px, and each baseline sits three quarters
        // of the way down its row, at 15, 35, 55 and so on.
        float row = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, row * i + row * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0 || listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Uses the same row split as drawing: y = 47 in a 520px view with 26 letters gives
                // 47/520*26 = 2.35, which is index 2. A y past the bottom gives an index past the
                // end, and no hit is reported.
                int index = (int) (event.getY() / getHeight() * letters.length);
                if (index >= 0 && index < letters.length) {
                    listener.onHit(letters[index]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel();
                return true;
            default:
                return true;
        }
    }
}
