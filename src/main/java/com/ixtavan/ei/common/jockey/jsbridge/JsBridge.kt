/*
 * Connects native event handlers to a JSBridgeWebView and tracks handlers that wait for an
 * activity result. The init block builds a fixed list of handler objects. registerJsBridgeEvents
 * takes each handler's event name from its JsBridgeEvent or JockeyEvent annotation. It registers a
 * bridge handler that forwards page calls to either IRegisterHandler.registerHandler or
 * JockeyHandlerWrapper.doPerform. Handlers that start another screen go through startForResult,
 * which files them by request code, and the activity forwards its results to onActivityResult
 * here.
 */
package com.ixtavan.ei.common.jockey.jsbridge

import android.content.Intent

import com.alibaba.fastjson.JSON
import com.ixtavan.ei.annotation.JockeyEvent
import com.ixtavan.ei.common.jockey.JockeyHandlerWrapper
import com.ixtavan.ei.common.jockey.JockeyWebViewActivity
import com.ixtavan.ei.common.jockey.event.ActionJockey
import com.ixtavan.ei.common.jockey.event.ForceLogoutJockey
import com.ixtavan.ei.common.jockey.event.GetAuthTokenJockey
import com.ixtavan.ei.common.jockey.event.GoBackJockey
import com.ixtavan.ei.common.jockey.event.HideTitleBarJockey
import com.ixtavan.ei.common.jockey.event.SetPageTitleJockey
import com.ixtavan.ei.common.jockey.event.ShowTitleBarJockey
import com.ixtavan.ei.common.jockey.event.ToMeetingJockey
import com.ixtavan.ei.common.jockey.event.ToNewWindowJockey
import com.ixtavan.ei.common.jockey.event.ToPlaybackJockey
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.jockeyjs.JockeyImpl

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class JsBridge private constructor() {
    /**
     * Only entries that are IRegisterHandler or JockeyHandlerWrapper do anything when the page
     * calls them; any other entry is registered but ignored.
     */
    private val jockeyEvents: MutableList<Any> = ArrayList()
    /**
     * Keyed by request code, so one handler waits per code, and a second startForResult with the
     * same code replaces the first.
     */
    private var mForResultEvents = ConcurrentHashMap<Int, IRegisterHandler>()

    init {
        jockeyEvents.add(UserLocation())
        jockeyEvents.add(ActionJockey())
        jockeyEvents.add(ForceLogoutJockey())
        jockeyEvents.add(GetAuthTokenJockey())
        jockeyEvents.add(GoBackJockey())
        jockeyEvents.add(HandleBackEventByH5JsBridgeEvent())
        jockeyEvents.add(HideTitleBarJockey())
        jockeyEvents.add(ScanQrCodeJsBridgeEvent())
        jockeyEvents.add(SetPageBackJsBridgeEvent())
        jockeyEvents.add(SetPageTitleJockey())
        jockeyEvents.add(ShowTitleBarJockey())
        jockeyEvents.add(ToMeetingJockey())
        jockeyEvents.add(ToNewWindowJockey())
        jockeyEvents.add(ToPlaybackJockey())
        jockeyEvents.add(CheckIndicatePrivilegeJsBridgeEvent())
        jockeyEvents.add(SaveToLocalJsBridgeEvent())
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Removing the handler before calling it delivers each result once. A later result with
        // the same code returns false unless startForResult was called again.
        val remove = mForResultEvents.remove(requestCode)
        remove?.let {
            it.onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    fun registerJsBridgeEvents(baseActivity: JockeyWebViewActivity, jsBridgeWebView: JSBridgeWebView) {
        jockeyEvents.forEach {
            try {
                // When a class has both annotations, the JsBridgeEvent name is used.
                var annotation: Annotation? = it::class.java.getAnnotation(JsBridgeEvent::class.java)
                if (annotation == null) {
                    annotation = it::class.java.getAnnotation(JockeyEvent::class.java)
                }
                val event = when (annotation) {
                    is JsBridgeEvent -> {
                        annotation.value
                    }

                    is JockeyEvent -> {
                        annotation.value
                    }

                    else -> {
                        null
                    }
                }
                Blog.d(TAG, "registerJsBridgeEvents: event=$event")
                // The anonymous handler keeps baseActivity and jsBridgeWebView, so page calls
                // always act on the activity passed in at registration.
                jsBridgeWebView.registerHandler(event, object : JSBridgeWebView.WVJBHandler<Any, Any> {
                    override fun handler(data: Any?, onReturnValue: JSBridgeWebView.WVJBResponseCallback<Any>?) {
                        Blog.i(TAG, "handleEvent=${it::class.java}, data=$data")
                        when (it) {
                            is IRegisterHandler -> {
                                it.registerHandler(baseActivity, this@JsBridge, jsBridgeWebView, data, onReturnValue)
                            }

                            is JockeyHandlerWrapper -> {
                                @Suppress("UNCHECKED_CAST")
                                val map = JSON.parseObject(data?.toString(), MutableMap::class.java) as Map<Any, Any>?
                                val jockeyImpl = JockeyImpl.getDefault()
                                it.doPerform(baseActivity, jockeyImpl, jsBridgeWebView, map)
                            }
                        }
                    }

                })
            } catch (e: Exception) {
                // A failure for one entry is logged and the loop continues, so the other events
                // still get registered.
                Blog.w(TAG, "registerJsBridgeEvents：exception=${e.message}")
                e.printStackTrace()
            }
        }
    }

    fun release() {
        mForResultEvents.clear()
    }

    companion object {
        const val TAG = "JsBridge"
        /**
         * Each read of default builds a new JsBridge with its own pending-result map. The instance
         * that calls startForResult must be the same one that later receives onActivityResult.
         */
        val default: JsBridge
            get() = JsBridge()
    }

    fun startForResult(
        jockeyWebViewActivity: JockeyWebViewActivity,
        intent: Intent,
        requestCode: Int,
        jockeyEvent: IRegisterHandler
    ) {
        // The handler is stored before the activity starts, so the result always finds it.
        mForResultEvents.put(requestCode, jockeyEvent)
        jockeyWebViewActivity.startActivityForResult(intent, requestCode)
    }
}
