/*
 * Shows one shared image preview popup just above a tapped view and loads an image into it with
 * Glide. The popup and its content view are built once, in the lazily created singleton, from the
 * application context. The content view is measured up front so its size can position later shows.
 * Each show call works out screen coordinates from the anchor, shows the popup, then starts the
 * load, with a loading view visible until Glide reports success or failure.
 */
package com.netease.nim.uikit.business.session.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Description：将预览popu显示在接在自己窗口
 */
@SuppressLint("InflateParams")
class PreviewPopupWindow private constructor() {

    private val imageLoadingView: View
    private val imageView: ImageView
    private val popupWindow: PopupWindow

    companion object {
        /**
         * Created on first access and reused by every caller, so all previews share one popup,
         * image view and loading view.
         */
        @JvmStatic
        val INSTANCE: PreviewPopupWindow by lazy { PreviewPopupWindow() }
    }

    init {
        val contentView = LayoutInflater.from(AppConfig.getApplication())
            .inflate(R.layout.message_bottom_collect_images_preview_layout, null)
        imageView = contentView.findViewById(R.id.triImageView)
        imageLoadingView = contentView.findViewById(R.id.imageLoadingView)

        popupWindow = PopupWindow(
            contentView, ScreenUtil.dip2px(141f), ScreenUtil.dip2px(141f), true
        )
        // Measuring with zero specs (unspecified) gives the content view's own measured size,
        // which showPopWindow uses for placement; without it the measured width and height would
        // be zero.
        contentView.measure(0, 0)
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true

        popupWindow.setOnDismissListener { }

    }

    fun dismissPopWindow() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    fun showPopWindow(
        context: Context, view: View, location: Int,
        placeHolder: Drawable?, originalUrl: String, clear:Boolean
    ) {

        var position = IntArray(2)
        view.getLocationOnScreen(position)

        // Location 1 or 2 centres the popup over the anchor, 3 aligns their right edges, and
        // anything else aligns their left edges. E.g. with anchor x 100, anchor width 60 and
        // content width 141, centre gives 100 - 81/2 = 60 and right gives 100 - 81 = 19.
        position[0] = when {
            location == 1 || location == 2 -> // 中间
                position[0] - (popupWindow.getContentView().measuredWidth - view.measuredWidth) / 2
            location == 3 -> position[0] - (popupWindow.getContentView().measuredWidth - view.measuredWidth) //右侧
            else -> position[0]
        }
        // Puts the popup's bottom edge 11dp above the anchor's top.
        position[1] = position[1] - popupWindow.getContentView().measuredHeight - ScreenUtil.dip2px(11f)

        val windowPositionX = position[0]
        val windowPositionY = position[1]

        popupWindow.showAtLocation(view, Gravity.TOP or Gravity.START, windowPositionX, windowPositionY)

        val requestOptions = when (placeHolder == null) {
            true -> GlideUtils.getImageLoadErrorRequestOptions()
            false ->
            RequestOptions().placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
        }

        // Made visible before the load starts; both listener callbacks hide it again.
        imageLoadingView.visibility = View.VISIBLE

        Glide.with(context)
            .asDrawable()
            .apply(requestOptions)
            .load(originalUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadingView.visibility = View.GONE
                    // Returning false lets Glide still apply the error drawable to the image view.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadingView.visibility = View.GONE
                    return false
                }

            })
            .into(imageView)


    }
}
