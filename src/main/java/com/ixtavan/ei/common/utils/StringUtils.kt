package com.ixtavan.ei.common.utils

import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Search-result text and the URL rules of the web browser. */
object StringUtils {

    private const val HIGHLIGHT_COLOR = "#2F7BFF"

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)

    private fun escape(s: String?) = TextUtils.htmlEncode(s ?: "")

    /** prefix + text, with every occurrence of keyword in text highlighted. */
    @JvmStatic
    fun searchResultHtmlShow(prefix: String?, text: String?, keyword: String?): Spanned {
        val body = escape(text)
        val key = escape(keyword)
        val marked = if (key.isEmpty()) body else body.replace(key, "<font color='$HIGHLIGHT_COLOR'>$key</font>")
        return Html.fromHtml(escape(prefix) + marked)
    }

    /** "没有找到“keyword”相关结果", the keyword highlighted. */
    @JvmStatic
    fun searchNoResultHtmlShow(keyword: CharSequence?): Spanned =
        Html.fromHtml("没有找到“<font color='$HIGHLIGHT_COLOR'>${escape(keyword?.toString())}</font>”相关结果")

    /** The server extension JSON of a team or message as a map (empty when absent or invalid). */
    @JvmStatic
    fun getExtension(json: String?): HashMap<String, Any> {
        if (json.isNullOrEmpty()) return HashMap()
        return try {
            Gson().fromJson(json, object : TypeToken<HashMap<String, Any>>() {}.type) ?: HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }

    private fun isWebUrl(url: String?) = url != null && (url.startsWith("http://") || url.startsWith("https://"))

    /** Web pages may be shared to WeChat; local files and app schemes may not. */
    @JvmStatic
    fun allowShareToWeChat(url: String?): Boolean = isWebUrl(url)

    /** Pages that ask for it (saveImage=1) and engagement pages may be saved to the gallery. */
    @JvmStatic
    fun canSaveScreenCaptureToGallery(url: String?): Boolean =
        isWebUrl(url) && (url!!.contains("saveImage=1") || isEngagementUrl(url))

    /** An engagement (campaign) page. */
    @JvmStatic
    fun isEngagementUrl(url: String?): Boolean = url != null && url.contains("/engagement/")

    /** A service account's page, which gets the user's token injected. */
    @JvmStatic
    fun isServiceNumber(url: String?): Boolean = url != null && url.contains("/serviceNumber/")
}
