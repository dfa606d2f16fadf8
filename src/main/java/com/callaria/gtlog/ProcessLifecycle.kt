/*
 * Tracks whether the whole app is in the foreground by watching activity pause and resume events,
 * and notifies weakly held listeners when that state flips. A pause schedules a check 500 ms later
 * on the main looper, and a resume before then cancels it. This way, moving between activities is
 * not counted as leaving the app. Each listener list is locked on itself while it is changed or
 * walked.
 */
package com.callaria.gtlog

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference

/**
 * If the context's applicationContext is not an Application, no callbacks are registered and no
 * listener is ever notified.
 */
class ProcessLifecycle private constructor(context: Context) : Application.ActivityLifecycleCallbacks {
    init {
        registerActivityLifecycleCallbacks(context)
    }

    /**
     * app是否处于前台
     */
    private var mIsInForeground = true

    /**
     * activity是否处于onPause状态
     */
    private var mPaused: Boolean = true

    /**
     * 用延迟操作，实现判断app是否处于前台。当activity在onPause时接着onResume时移除这个操作。
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * 判断app是否处于前台的延迟操作（500ms）
     */
    private var mCheck: Runnable? = null

    /**
     * App 进入后台监听回调
     */
    private val mAppEnterBackgroundListeners = ArrayList<WeakReference<AppEnterBackgroundListener?>>()

    /**
     * App 进入前台监听回调
     */
    private val mAppEnterForegroundListeners = ArrayList<WeakReference<AppEnterForegroundListener?>>()

    /**
     * Listeners whose referents were collected return null from get() and are skipped.
     */
    private fun onAppEnterBackground() {
        Log.d(TAG, "onAppEnterBackground")
        synchronized(mAppEnterBackgroundListeners) {
            for (listener in mAppEnterBackgroundListeners) {
                listener.get()?.onEnterBackground()
            }
        }
    }

    private fun onAppEnterForeground() {
        Log.d(TAG, "onAppEnterForeground")
        synchronized(mAppEnterForegroundListeners) {
            for (listener in mAppEnterForegroundListeners) {
                listener.get()?.onEnterForeground()
            }
        }
    }

    private fun registerActivityLifecycleCallbacks(context: Context) {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Listeners are held only weakly, so the caller must keep its own strong reference to go on
     * receiving events.
     */
    fun addAppEnterBackgroundListener(mListener: AppEnterBackgroundListener) {
        synchronized(mAppEnterBackgroundListeners) {
            mAppEnterBackgroundListeners.add(WeakReference(mListener))
        }
    }

    fun addAppEnterForegroundListener(mListener: AppEnterForegroundListener) {
        synchronized(mAppEnterForegroundListeners) {
            mAppEnterForegroundListeners.add(WeakReference(mListener))
        }
    }

    interface AppEnterBackgroundListener {
        fun onEnterBackground()
    }

    interface AppEnterForegroundListener {
        fun onEnterForeground()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Marks the app foreground and cancels any pending check. The foreground event fires only
     * after a check has declared the app in background. The first resume does not fire it, because
     * mIsInForeground starts true.
     */
    override fun onActivityResumed(activity: Activity) {
        try {
            mPaused = false
            val wasBackground = !mIsInForeground
            mIsInForeground = true
            if (mCheck != null) mHandler.removeCallbacks(
                mCheck as Runnable
            )
            if (wasBackground) {
                onAppEnterForeground()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces any pending check with a new one. Example: A pauses at 0 ms and B resumes at 120
     * ms, so the check is removed and nothing fires. If no resume comes, at 500 ms the check sees
     * foreground and paused, flips to background and fires once.
     */
    override fun onActivityPaused(activity: Activity) {
        try {
            mPaused = true
            if (mCheck != null) mHandler.removeCallbacks(
                mCheck as Runnable
            )
            mCheck = object : Runnable {
                override fun run() {
                    if (mIsInForeground && mPaused) {
                        mIsInForeground = false
                        onAppEnterBackground()
                    }
                }
            }
            mHandler.postDelayed(mCheck as Runnable, CHECK_DELAY.toLong())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    companion object {
        private const val TAG = "ProcessLifecycle"

        private const val CHECK_DELAY = 500

        @Volatile
        var instance: ProcessLifecycle? = null

        /**
         * Uses a double-checked lock on the class. Only the first call's context is used, and
         * later contexts are ignored.
         */
        fun getInstance(context: Context): ProcessLifecycle {
            if (instance == null) {
                synchronized(ProcessLifecycle::class) {
                    if (instance == null) {
                        instance =
                            ProcessLifecycle(context)
                    }
                }
            }
            return instance!!
        }
    }
}
