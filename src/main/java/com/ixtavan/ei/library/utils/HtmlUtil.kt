package com.ixtavan.ei.library.utils

object HtmlUtil {
    /** The text without its HTML tags. */
    @JvmStatic
    fun delHTMLTag(html: String?): String = html?.replace(Regex("<[^>]+>"), "")?.trim() ?: ""
}
