package com.ixtavan.ei.library.utils

import androidx.fragment.app.Fragment

object FragmentUtil {
    /** True when the fragment is attached to a live activity, so its views and context may be used. */
    @JvmStatic
    fun isSafeFragment(fragment: Fragment?): Boolean {
        val activity = fragment?.activity ?: return false
        return fragment.isAdded && !fragment.isDetached && !activity.isFinishing && !activity.isDestroyed
    }
}
