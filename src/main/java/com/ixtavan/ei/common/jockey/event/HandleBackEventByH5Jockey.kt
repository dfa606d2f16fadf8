/*
 * Records a URL sent from the page in the activity's list of URLs whose back events the page wants
 * to handle itself.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.baijiahulian.jockeyjs.Jockey

/***
 * 客户端需要H5处理返回事件时候调用此jockey
 *
 */
@JockeyEvent("handleBackEventByH5")
@Keep
class HandleBackEventByH5Jockey : JockeyHandlerWrapper() {

    override fun doPerform(
        activity: JockeyWebViewActivity?,
        jockey: Jockey?,
        view: WebView?,
        map: Map<Any, Any>?
    ) {
        // The cast to a non-null String throws when the payload is null or has no url entry.
        val url = map?.get("url") as String
        activity?.getHandleBackEventByH5Urls()?.add(url)
    }
}
