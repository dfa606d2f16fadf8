package com.ixtavan.ei.library.route

import android.os.Bundle

/** Extras for a WJRouter navigation. */
class RouteParams {
    val extras = Bundle()

    fun put(key: String, value: String): RouteParams {
        extras.putString(key, value)
        return this
    }
}
