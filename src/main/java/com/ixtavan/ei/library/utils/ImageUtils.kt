package com.ixtavan.ei.library.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import java.io.File

object ImageUtils {

    /** A copy of a (transparent) PNG drawn on a white background; null if it cannot be read. */
    @JvmStatic
    @JvmOverloads
    fun drawBgForPNG(context: Context, bitmap: Bitmap?, recycle: Boolean = false): Bitmap? {
        if (bitmap == null) return null
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        if (recycle) bitmap.recycle()
        return out
    }

    @JvmStatic
    fun drawBgForPNG(context: Context, path: String?): Bitmap? =
        if (path == null) null else drawBgForPNG(context, BitmapFactory.decodeFile(path), true)

    /** The scale that fits the image at path to the screen width (1 if unknown). */
    @JvmStatic
    fun getImageScale(context: Context, path: String?): Float {
        if (path == null) return 1f
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        if (opts.outWidth <= 0) return 1f
        return context.resources.displayMetrics.widthPixels.toFloat() / opts.outWidth
    }

    /** Tells the media scanner about a new picture so the gallery shows it. */
    @JvmStatic
    fun updateGallery(context: Context, path: String) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
    }
}
