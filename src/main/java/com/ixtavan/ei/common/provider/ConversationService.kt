/*
 * ARouter provider interface declaring a single parameterless clear operation.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface ConversationService : IProvider{
    fun clear()
}
