/*
 * ARouter provider contract for IM sessions: start IM login, read cached IM data through an
 * IMCacheListener, and clear IM info or the IM cache.
 */
package com.ixtavan.ei.common.provider

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface IMLoginService :IProvider{

    fun startIMLogin(context: Context)

    fun getIMCache(context: Context, listener: IMCacheListener)

    fun clearIMInfo(context: Context)

    fun clearIMCache(context: Context)
}
