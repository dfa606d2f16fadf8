package com.ixtavan.ei.common.webbrowser

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.WebBrowserHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.wxapi.WXShareUtil
import io.reactivex.functions.Consumer
import java.io.File

/** The more-menu's cancel button: closes the menu. */
class WebBrowserCancelClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
    }
}

/**
 * The more-menu's bottom row, in the order WebBrowserHelper lists it: forward to a chat, open in
 * the browser, copy the link, reload.
 */
class WebBrowserBottomClickListener(
    private val activity: WebBrowserActivity,
    private val popupWindow: PopupWindow
) : OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        popupWindow.dismiss()
        val url = activity.url ?: return
        when (position) {
            0 -> WebBrowserHelper.forwardMessage(activity, activity.title ?: url, activity.title, url)
            1 -> WebBrowserHelper.openByBrowser(activity, url)
            2 -> WebBrowserHelper.ClipLink(activity, url)
            3 -> activity.startLoadUrl(url)
        }
    }
}

/** The long-press menu's "save picture": saves the pressed image. */
class WebBrowserSaveImageClickListener(
    private val activity: WebBrowserActivity,
    private val hitTestResult: WebView.HitTestResult?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.saveImage(hitTestResult?.extra)
    }
}

/** The answer of the script that hands a service-account page the user's token (logged). */
class WebBrowserPageFinishedCallback(private val client: android.webkit.WebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Blog.d("WebBrowserActivity", "setAuthorization: $value")
    }
}

/** Even gaps around the items of the more-menu row (the space between two items). */
class WebBrowserItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
    }
}

/** The gaps of the document (WPS) menu row: a space before each item and after the last. */
class WpsBrowserItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1) outRect.right = space
    }
}

/**
 * The page capture, saved as a file: shared to WeChat, forwarded to a chat, or (saving to the
 * gallery) already done.
 */
class CaptureCallback(
    private val bitmap: Bitmap,
    private val activity: WebBrowserActivity,
    private val needSaveToGallery: Boolean,
    private val shareType: String,
    private val scene: Int
) : Consumer<File> {
    override fun accept(file: File) {
        activity.promptDialog?.dismiss()
        when (shareType) {
            WebBrowserActivity.SHARE_TYPE_WX -> WXShareUtil.shareLongImageToWX(activity, file, bitmap, scene)
            WebBrowserActivity.SHARE_TYPE_FORWARD -> WebBrowserHelper.forwardEngagementImageMessage(activity, file)
            else -> Blog.d("WebBrowserActivity", "capture saved: ${file.path}, gallery=$needSaveToGallery")
        }
    }
}
