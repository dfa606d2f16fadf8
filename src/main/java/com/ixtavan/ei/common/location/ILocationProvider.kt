/*
 * Contract for location features: requestLocation reports a result through Callback.onSuccess, and
 * openMap takes the same longitude, latitude, address order.
 */
package com.ixtavan.ei.common.location

import android.content.Context

interface ILocationProvider{

    interface Callback{
        fun onSuccess(longitude:Double,latitude:Double,address:String)
    }

    fun openMap(context: Context, longitude:Double, latitude:Double,address:String)

    fun requestLocation(context:Context,callback: Callback)

}
