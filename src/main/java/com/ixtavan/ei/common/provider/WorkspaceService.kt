/*
 * ARouter provider interface whose single method returns a message string.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface WorkspaceService : IProvider {
    fun getMessage() : String

}
