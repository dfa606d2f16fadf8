/*
 * Hides the title bar of the hosting JockeyWebViewActivity by setting it to GONE, which also frees
 * its layout space. The change runs in a subscriber after the activity passes through ioToMain,
 * and the subscription is not kept.
 */
package com.ixtavan.ei.common.jockey.event

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.library.ext.ioToMain
import com.baijiahulian.jockeyjs.Jockey
import io.reactivex.Observable

/***
 * 隐藏 JockeyWebViewActivity 顶部导航
 *
 */
@JockeyEvent("hideTitleBar")
@Keep
class HideTitleBarJockey : JockeyHandlerWrapper() {

    @SuppressLint("CheckResult")
    override fun doPerform(
        activity: JockeyWebViewActivity?,
        jockey: Jockey?,
        view: WebView?,
        map: Map<Any, Any>?
    ) {
        // A null activity returns before anything is subscribed. The later null check only
        // satisfies the compiler, since the lambda still sees the nullable parameter.
        Observable.just(activity ?: return)
            .ioToMain()
            .subscribe {
                if (activity != null) {
                    activity.getTitleBarLayout()?.visibility = View.GONE
                }
            }
    }
}
