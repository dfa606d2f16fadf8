/*
 * Loads a URL into an ImageView as a rounded-corner bitmap through Glide.
 */
package com.zenberix.live.videomeeting.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zenberix.video_meeting.R

object GildeUtil {
    /**
     * radius is the corner radius given to RoundedCorners; the default avatar shows as a
     * placeholder until the bitmap is ready.
     */
    fun loadImage(context: Context, url: String, view: ImageView, radius : Int = 20){
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)).placeholder(R.drawable.meeting_default_avatar))
                .into(view)

    }
}
