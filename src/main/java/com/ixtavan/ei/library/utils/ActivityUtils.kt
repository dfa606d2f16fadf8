/*
 * Tracks the app's activities and its foreground state from Application lifecycle callbacks, and
 * passes the changes on to listeners. registerActivityLifecycle must be called once with the
 * Application. After that, creation pushes a weak reference onto the stack and a class name onto
 * activities, and destruction removes both. Start and stop counts decide the foreground flag,
 * while resume records the top activity and the task. Both listener lists are notified through
 * copies, and the resume listener is held only weakly.
 */
package com.ixtavan.ei.library.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType
import com.tencent.bugly.crashreport.CrashReport

import java.lang.ref.WeakReference
import java.util.Stack

/**
 * Private constructor: the single shared object is reached through instance or getInstance.
 */
class ActivityUtils private constructor() {
    companion object {
        @JvmStatic
        fun getInstance() = instance

        @get:JvmName("instance")
        val instance: ActivityUtils = ActivityUtils()
    }

    /**
     * Weak references let finished activities be garbage collected; entries are matched by
     * comparing the referent with the given activity.
     */
    private val stack = Stack<WeakReference<Activity>>()
    private val TAG = "ActivityUtils"

    fun add(obj: Activity?) {
        obj?.let { ac ->
            stack.add(WeakReference(ac))
        }
    }

    /**
     * Null if nothing has resumed yet, if the activity was collected, or if a destroy emptied the
     * stack.
     */
    fun getTopActivity(): Activity? = sTopActivity?.get()


    /**
     * 移除，并且结束
     */
    fun removeAndFinish(obj: Activity, isFinish: Boolean) {
        // Only the first matching entry is removed, and the loop breaks right after the removal
        // because continuing the fail-fast iterator over the changed stack would throw.
        for (item in stack) {
            if (item.get() == obj) {
                if (isFinish) {
                    item.get()?.finish()
                }
                stack.remove(item)
                break
            }
        }
    }


    /**
     * 结束所有
     */
    fun removeAndFinishAll(isFinish: Boolean) {
        // Walks from the top down by index, so removals never shift entries still to be visited,
        // and the newest activity is finished first.
        var i = stack.size
        while (--i >= 0) {
            val item = stack[i]
            if (isFinish) {
                item.get()?.finish()
            }
            stack.remove(item)
        }
    }

    /**
     * Count of started but not yet stopped activities; above zero means the app is in the
     * foreground.
     */
    private var sForegroundCount: Int = 0
    private var sTopActivity: WeakReference<Activity>? = null
    /**
     * Raised on resume but lowered on stop, not on pause.
     */
    private var resumeForegroundCount: Int = 0
    private var resumeForegroundListener: WeakReference<ResumeForegroundListener>? = null

    /**
     * 判断app是否前台显示
     */
    fun isAppOnForeground(): Boolean {
        Blog.v(TAG, "sForegroundCount:$sForegroundCount")
        return sForegroundCount > 0
    }

    private val activeChangeListeners = ArrayList<AppActiveChangeListener>()

    fun unregisterActiveChangeListener(listener: AppActiveChangeListener) {
        activeChangeListeners.remove(listener)
    }

    private val taskChangeListeners = ArrayList<TaskChangeListener>()
    /**
     * Last task id seen on resume; starting at 0 means the first resume with a nonzero task id
     * notifies the task listeners.
     */
    private var taskId = 0

    /**
     * Class names of created, not yet destroyed activities; a class appears once per live
     * instance.
     */
    var activities: MutableList<String> = ArrayList()

    fun unregisterTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners.remove(listener)
    }

    fun registerTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners.add(listener)
    }

    fun registerActiveChangeListener(listener: AppActiveChangeListener) {
        activeChangeListeners.add(listener)
    }

    fun setResumeForegroundListener(listener: ResumeForegroundListener) {
        this.resumeForegroundListener = WeakReference(listener)
    }

    fun registerActivityLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Blog.d(TAG, "onCreated: ${activity.componentName.className}")
                CrashReport.putUserData(application, "currentActivity", activity.componentName.className)
                instance.add(activity)
                activities.add(activity::class.java.name)
            }

            override fun onActivityStarted(activity: Activity) {
                Blog.d(TAG, "onStart: ${activity.componentName.className}")
                // Fires only on the 0 to 1 change, when the first activity starts after all of
                // them had stopped.
                if (sForegroundCount == 0) {
                    HubbleStatisticsSDK.onEvent(activity.applicationContext, EventType.CLICK.type, "6612735040186368", "", HashMap<String, String>())
                    // Iterating a copy lets a listener unregister itself during the callback
                    // without breaking the loop.
                    for (listener in activeChangeListeners.toList()) {
                        listener.onActiveChanged(true)
                    }
                }
                sForegroundCount++
            }

            override fun onActivityResumed(activity: Activity) {
                Blog.d(TAG, "onResume: ${activity.componentName.className}")
                sTopActivity = WeakReference(activity)
                // After the increment, e.g. from 0 to 1, the check passes, so the listener hears
                // true on each such resume.
                resumeForegroundCount++
                if (resumeForegroundCount > 0) {
                    val listener = resumeForegroundListener?.get()
                    listener?.onResumeForeground(true)
                }

                // Task listeners fire only when the resumed activity sits in a different task from
                // the last one seen.
                if (activity.taskId != taskId) {
                    taskId = activity.taskId
                    for (listener in taskChangeListeners.toList()) {
                        listener.onTaskChanged(taskId)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                Blog.d(TAG, "onPause: ${activity.componentName.className}")
                CrashReport.putUserData(application, "pausedActivity", activity.componentName.className)
            }

            override fun onActivityStopped(activity: Activity) {
                Blog.d(TAG, "onStop: ${activity.componentName.className}")
                // Both counters drop together on stop.
                sForegroundCount--
                resumeForegroundCount--
                if (sForegroundCount == 0) {
                    HubbleStatisticsSDK.onEvent(activity.applicationContext, EventType.CLICK.type, "6612733440256000", "", HashMap<String, String>())
                    for (listener in activeChangeListeners.toList()) {
                        listener.onActiveChanged(false)
                    }

                    val listener = resumeForegroundListener?.get()
                    listener?.onResumeForeground(false)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                Blog.d(TAG, "onDestroy: ${activity.componentName.className}")
                // Removed without finishing, since the activity is already being destroyed.
                instance.removeAndFinish(activity, false)
                // The top reference is cleared only once no tracked activity is left; otherwise it
                // keeps the last resumed one.
                if (stack.empty()) {
                    sTopActivity = null
                }
                // Removes one occurrence, so two live instances of a class leave one entry.
                activities.remove(activity::class.java.name)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Blog.d(TAG, "onSaveInstanceState: ${activity.componentName.className}")
            }
        })
    }


    interface ResumeForegroundListener {
        fun onResumeForeground(isForeground: Boolean)
    }
}
