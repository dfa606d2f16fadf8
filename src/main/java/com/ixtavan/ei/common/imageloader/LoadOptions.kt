/*
 * Holds drawable resource ids for the placeholder, fallback and error states, which start at 0,
 * plus an optional scale type. Each is set through a setter that returns this, so calls can be
 * chained.
 */
package com.ixtavan.ei.common.imageloader

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

class LoadOptions {

    var placeholderId: Int = 0

    var fallbackId: Int = 0

    var errorId: Int = 0

    var scaleType: ImageView.ScaleType? = null


    /**
     * Copies the three resource ids from a Glide RequestOptions into this object; scaleType is
     * left as it was.
     */
    fun makeGlideRequestOptions(requestOptions: RequestOptions): LoadOptions {
        return this.placeholder(requestOptions.placeholderId)
            .fallback(requestOptions.fallbackId)
            .error(requestOptions.errorId)
    }


    fun placeholder(placeholderId: Int): LoadOptions {
        this.placeholderId = placeholderId
        return this
    }

    fun fallback(fallbackId: Int): LoadOptions {
        this.fallbackId = fallbackId
        return this
    }

    fun error(errorId: Int): LoadOptions {
        this.errorId = errorId
        return this
    }

    fun scaleType(scaleType: ImageView.ScaleType): LoadOptions {
        this.scaleType = scaleType
        return this
    }

}
