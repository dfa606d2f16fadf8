/*
 * Looks up ARouter IProvider services, either by class or by route path. Any exception during
 * lookup is printed and swallowed, so both methods report failure only by returning null.
 */
package com.ixtavan.ei.library.provider

import android.text.TextUtils
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

object RouteServiceManager {
    public fun <T : IProvider?> provide(c:Class<T?>):T?{
        var t : T? = null
        try {
            t = ARouter.getInstance().navigation(c)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }

    fun <T: IProvider?> provide(c:Class<T?>,path:String?):T?{
        // TextUtils.isEmpty is true for both null and "", so neither reaches ARouter.
        if(TextUtils.isEmpty(path)) return null
        var t : T? = null
        try {
            // A null or non-IProvider navigation result fails the IProvider cast, is caught below
            // and yields null; the cast to T is unchecked.
            t = ARouter.getInstance().build(path).navigation() as IProvider as T
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }
}
