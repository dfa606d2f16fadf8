package com.ixtavan.ei.common.jockey.event

import android.webkit.WebView
import androidx.annotation.Keep
import com.baijiahulian.jockeyjs.Jockey
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity

/**
 * H5 返回: goes back in the page history, or closes the container when there is none.
 */
@JockeyEvent("goBack")
@Keep
class GoBackJockey : JockeyHandlerWrapper() {
    override fun doPerform(activity: JockeyWebViewActivity, jockey: Jockey, view: WebView, data: Map<Any, Any>?) {
        activity.runOnUiThread {
            if (view.canGoBack()) view.goBack() else activity.finish()
        }
    }
}
