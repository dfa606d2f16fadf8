/*
 * Draws one vertical rounded bar per group of audio bytes, with height following the group's
 * average magnitude. It also watches for silence and reports it through the listener. Quiet groups
 * give a short fixed bar and count toward a silence threshold; a loud group resets the count and
 * raises audio-present notices.
 */
package com.baijiahulian.live.ui.startalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BarRenderer extends VisualizerBase {
    private Paint paint;
    private RectF rect;
    private int barCount = 0;
    private int barSpacing = 0;
    private float scale = 0;
    private boolean hasAudio = true;
    /**
     * Counts quiet bars, not frames; it is reset by any loud bar.
     */
    private int hasNoAudioFrameCount = 0;
    /**
     * Stays true until the first loud bar, and only while it is true can the silence notice fire.
     */
    private boolean noAudioStartTalk = true;
    private StartTalkCallback listener;

    public BarRenderer(Paint paint, int barCount, int barSpacing, float scale,
                       StartTalkCallback listener) {
        this.paint = paint;
        this.barCount = barCount;
        this.barSpacing = barSpacing;
        this.scale = scale;
        this.listener = listener;
        rect = new RectF();
    }

    /**
     * Reads the i-th group of n bytes as little-endian 16-bit samples and folds negative values to
     * their magnitude. It then divides the sum by the whole array length and by 2, not by the
     * group size.
     */
    private double averageAmplitude(byte[] fftBytes, int i, int n) {
        int start = i * n;
        double sum = 0;
        for (int j = start; j < start + n; j = j + 2) {
            int real = (fftBytes[j] & 0xFF) | ((fftBytes[j + 1] & 0xFF) << 8);
            // Example: bytes FE FF give 0xFFFE, which folds to 0xFFFF - 0xFFFE = 1.
            if (real >= 0x8000) {
                real = 0xffff - real;
            }
            sum += Math.abs(real);
        }
        sum = sum / fftBytes.length / 2;
        return sum;
    }

    @Override
    public void draw(Canvas canvas, byte[] fftBytes, Rect rect) {
        // Bytes per bar, rounded down to an even count so samples stay paired. Example: 1950 bytes
        // over 20 bars gives 97, masked to 96.
        final int n = (fftBytes.length / barCount) & ~1;
        for (int i = 0; i < barCount; i++) {
            final int index = i * 4;
            double amplitude = averageAmplitude(fftBytes, i, n);
            // horizontal position follows the point index (four floats per bar)
            buffer[index] = index * barSpacing + barSpacing;
            buffer[index + 2] = index * barSpacing + barSpacing;
            // Below 24 a bar is drawn as a fixed sliver 6 × scale tall, centred vertically.
            if (amplitude < 24) {
                hasNoAudioFrameCount++;
                buffer[index + 1] = rect.height() / 2 + 3 * scale;
                buffer[index + 3] = rect.height() / 2 - 3 * scale;
                // Fires only on the exact count barCount × 100, so with 20 bars it needs 2000
                // consecutive quiet bars, and only before any audio has been heard.
                if (hasNoAudioFrameCount == barCount * 100 && noAudioStartTalk) {
                    hasAudio = false;
                    listener.onAudioAttachChanged(false);
                }
            } else {
                // Called once, on the first loud bar, because noAudioStartTalk is cleared right
                // after.
                if (noAudioStartTalk) {
                    listener.onPublishStopped();
                }
                noAudioStartTalk = false;
                hasNoAudioFrameCount = 0;
                // Half the bar's height is scale × amplitude / 4 on each side of the middle.
                buffer[index + 1] = rect.height() / 2 + scale * (float) amplitude / 4;
                buffer[index + 3] = rect.height() / 2 - scale * (float) amplitude / 4;
                if (!hasAudio) {
                    hasAudio = true;
                    listener.onAudioAttachChanged(true);
                }
            }
            this.rect.left = (int) buffer[index];
            this.rect.right = (int) buffer[index + 2] + paint.getStrokeWidth();
            // Clamps the bar inside the view: bottom to at most height - 1 and top to at least 1.
            this.rect.bottom = (int) buffer[index + 1] > rect.height() ? rect.height() - 1 : (int) buffer[index + 1];
            this.rect.top = (int) buffer[index + 3] < 0 ? 1 : (int) buffer[index + 3];
            canvas.drawRoundRect(this.rect, paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, paint);
        }
    }
}
