/*
 * A VideoView that can copy its current frame into a Bitmap. takeSnapShot only records the mode
 * and listener and raises a volatile flag; the next handleSnapshot call reads the framebuffer, on
 * Android N and later (except one device model) through a pixel pack buffer, otherwise straight
 * into client memory, and then starts a SnapShotThread. That thread flips the rows, fills a reused
 * Bitmap and hands it to the listener on the worker thread rather than the caller's.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.util.AttributeSet;

import com.shijie.rendermanager.videoRender.VideoView;
import com.zenberix.livecore.listener.OnSnapshotListener;
import com.zenberix.livecore.utils.DeviceInfoUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

class LPXStreamSnapView
        extends VideoView {

    /**
     * LEFT captures the left three quarters of the view width, FULL the whole width.
     */
    enum SnapShotType {FULL, LEFT}

    public LPXStreamSnapView(Context context, Point oriSize) {
        super(context, oriSize, 0.0f, 0.0f, 0.0f);
    }

    public LPXStreamSnapView(Context paramContext,
                             AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet, 0.0f, 0.0f, 0.0f);
    }

    private class SnapShotThread extends Thread {
        /**
         * These copies are taken when the thread object is constructed inside handleSnapshot, so a
         * later snapshot that reallocates pixelArray does not affect this run; snapShot and
         * avListener are still read from the view when run executes.
         */
        private final int[] pixelArray = LPXStreamSnapView.this.pixelArray;
        private final int snapWidth = LPXStreamSnapView.this.snapWidth;
        private final int snapHeight = LPXStreamSnapView.this.snapHeight;

        @Override
        public void run() {

            if (pixelArray != null) {
                // flip the image vertically
                int[] iramge = pixelArray;
                // glReadPixels returns rows bottom-up, so row j is swapped with row
                // snapHeight-1-j; with height 240 rows 0 and 239 swap, up to 119 and 120, and with
                // an odd height the middle row stays put.
                for (int i = 0; i < snapWidth; i++)
                    for (int j = 0; j < snapHeight / 2; j++) {
                        int temp = iramge[(j * snapWidth) + i];
                        iramge[(j * snapWidth) + i] =
                            iramge[(snapHeight - 1 - j) * snapWidth + i];
                        iramge[(snapHeight - 1 - j) * snapWidth + i] = temp;
                    }
                IntBuffer pixelBuffer = IntBuffer.wrap(pixelArray);
                // The bitmap is reused between snapshots and created again only when missing or
                // recycled.
                if (snapShot == null || snapShot.isRecycled()) {
                    snapShot = Bitmap.createBitmap(snapWidth,
                            snapHeight,
                            Bitmap.Config.ARGB_8888);
                }
                pixelBuffer.rewind();
                snapShot.copyPixelsFromBuffer(pixelBuffer);
            }
            if (avListener != null) {
                avListener.onFinish(snapShot);
            }
        }
    }

    private OnSnapshotListener avListener;
    private Bitmap snapShot = null;
    private IntBuffer snapBuffer;
    /**
     * Volatile because takeSnapShot sets it and handleSnapshot reads it, possibly on different
     * threads.
     */
    private volatile boolean isSnapshot = false;
    private int[] pixelArray;
    private int snapWidth, snapHeight;
    private SnapShotType snapShotType = SnapShotType.FULL;

    @Override
    protected void handleSnapshot() {
        if (isSnapshot) {
            // Integer division: a 320-wide view gives 240 for LEFT and 320 for FULL.
            snapWidth = snapShotType == SnapShotType.LEFT ? _oriViewWidth * 3 / 4 : _oriViewWidth;
            snapHeight = _oriViewHeight;
            pixelArray = new int[snapWidth * snapHeight];
            IntBuffer bufs = IntBuffer.allocate(1);
            // Two buffer names are generated; the second bind leaves _glPboIdArray1 as the pack
            // target that is read and mapped, and both are deleted at the end.
            GLES30.glGenBuffers(1, bufs);
            int _glPboIdArray = bufs.array()[0];

            IntBuffer bufs1 = IntBuffer.allocate(1);
            GLES30.glGenBuffers(1, bufs1);
            int _glPboIdArray1 = bufs1.array()[0];
            boolean mapped = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !DeviceInfoUtil.getDeviceModel().equals("u27")) {

                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, _glPboIdArray);
                // Four bytes per RGBA pixel, so 320x240 needs 307200 bytes.
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER,
                        snapWidth * snapHeight * 4,
                        null,
                        GLES30.GL_DYNAMIC_READ);

                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, _glPboIdArray1);
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER,
                        snapWidth * snapHeight * 4,
                        null,
                        GLES30.GL_DYNAMIC_READ);
                // Alignment 1 keeps rows tightly packed, so the data is exactly width*height ints
                // with no row padding.
                GLES30.glPixelStorei(GLES30.GL_PACK_ALIGNMENT, 1);
                GLES30.glReadBuffer(GLES30.GL_BACK);
                // read into the bound pixel pack buffer
                GLES30.glReadPixels(0, 0, snapWidth, snapHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 0);
                Buffer bb = GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER,
                        0,
                        snapWidth * snapHeight * 4,
                        GLES30.GL_MAP_READ_BIT);
                if (bb != null) {
                    snapBuffer = ((ByteBuffer) bb.rewind()).order(ByteOrder.nativeOrder()).asIntBuffer();
                    mapped = true;
                } else {
                    // The pack buffer is unbound first, because while one is bound glReadPixels
                    // treats its last argument as an offset into that buffer and not as client
                    // memory.
                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

                    // The client buffer is reused while its capacity still matches width*height.
                    if (snapBuffer == null || snapWidth * snapHeight != snapBuffer.capacity()) {
                        snapBuffer = IntBuffer.allocate(snapWidth * snapHeight);
                    }
                    snapBuffer.rewind();
                    GLES20.glReadPixels(0, 0, snapWidth, snapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, snapBuffer);
                }
            } else {
                if (snapBuffer == null || snapWidth * snapHeight != snapBuffer.capacity()) {
                    snapBuffer = IntBuffer.allocate(snapWidth * snapHeight);
                }
                snapBuffer.rewind();
                GLES20.glReadPixels(0, 0, snapWidth, snapHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, snapBuffer);
            }
            // Pixels must be copied before the unmap below, since mapped memory is invalid after
            // glUnmapBuffer; snapBuffer is then cleared so the next call does not reuse the mapped
            // view.
            snapBuffer.get(pixelArray, 0, snapWidth * snapHeight);
            if (mapped) {
                GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
                snapBuffer = null;
            }
            GLES30.glDeleteBuffers(2, new int[]{_glPboIdArray, _glPboIdArray1}, 0);
            // Cleared before the worker starts so the next frame does not capture again.
            isSnapshot = false;
            new SnapShotThread().start();
        }
    }

    /**
     * Only records the request; a second call before the next handleSnapshot replaces both the
     * mode and the listener.
     */
    public void takeSnapShot(SnapShotType snapShotType, OnSnapshotListener mSnapshotListener) {
        this.snapShotType = snapShotType;
        this.avListener = mSnapshotListener;
        isSnapshot = true;
    }
}
