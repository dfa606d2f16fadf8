/*
 * Logs each fragment lifecycle event it receives by putting the event name before the fragment's
 * class name. It only acts once registered with a FragmentManager. Every override calls the
 * superclass first and then the shared logging helper. On creation it also stores the fragment's
 * simple name in the crash reporter's user data, so reports carry the most recently created
 * fragment.
 */
package com.ixtavan.ei.library.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import com.tencent.bugly.crashreport.CrashReport

/**
 * Fragment 生命周期回调。
 */
class FragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    companion object {
        private const val TAG = "FragmentLifecycle"
    }

    private fun printLifecycle(s: String, f: Fragment) {
        if (f is SupportRequestManagerFragment) return//不打印SupportRequestManagerFragment生命周期
        // canonicalName is null for anonymous or local classes, and string concatenation then
        // writes the text "null" after the event name.
        Blog.d(TAG, s + f.javaClass.canonicalName)
    }

    override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState)
        printLifecycle("onFragmentActivityCreated: ", f)
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        printLifecycle("onFragmentAttached: ", f)
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fm, f, savedInstanceState)
        printLifecycle("onFragmentCreated: ", f)
        // Glide's request-manager fragment and both permission-library helper fragments are
        // skipped, so a helper fragment does not overwrite the "currentFragment" value left by the
        // last app fragment.
        if (f !is SupportRequestManagerFragment && f !is RxPermissionsFragment && f !is com.baijiahulian.common.permission.RxPermissionsFragment) {
            // putUserData stores under a fixed key, so each qualifying creation replaces the
            // previous value rather than adding to it.
            CrashReport.putUserData(AppConfig.application, "currentFragment", f.javaClass.simpleName)
        }
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentDestroyed(fm, f)
        printLifecycle("onFragmentDestroyed: ", f)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        super.onFragmentDetached(fm, f)
        printLifecycle("onFragmentDetached: ", f)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        printLifecycle("onFragmentPaused: ", f)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        printLifecycle("onFragmentResumed: ", f)
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        super.onFragmentSaveInstanceState(fm, f, outState)
        printLifecycle("onFragmentSaveInstanceState: ", f)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        super.onFragmentStarted(fm, f)
        printLifecycle("onFragmentStarted: ", f)
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        super.onFragmentStopped(fm, f)
        printLifecycle("onFragmentStopped: ", f)
    }

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
        printLifecycle("onFragmentViewCreated: ", f)
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentViewDestroyed(fm, f)
        printLifecycle("onFragmentViewDestroyed: ", f)
    }

}
