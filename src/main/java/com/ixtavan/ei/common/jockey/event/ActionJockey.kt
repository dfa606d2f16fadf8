/*
 * Forwards a page's action event to the hosting JockeyWebViewActivity by reading the name and data
 * entries from the payload and calling callJockeyAction with them; nothing is called when the
 * activity is null.
 */
package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.baijiahulian.jockeyjs.Jockey

/**
 * 将 H5 传来的 action 名称和数据交给宿主页面处理
 * */
@JockeyEvent("action")
@Keep
class ActionJockey : JockeyHandlerWrapper() {

    override fun doPerform(
        activity: JockeyWebViewActivity?,
        jockey: Jockey?,
        view: WebView?,
        map: Map<Any, Any>?
    ) {
        // A null payload throws here, and a name that is not a String fails the cast.
        val name = map!!["name"] as String?
        val data = map["data"] as MutableMap<Any, Any>?
        activity?.callJockeyAction(
            name, data
        )
    }
}
