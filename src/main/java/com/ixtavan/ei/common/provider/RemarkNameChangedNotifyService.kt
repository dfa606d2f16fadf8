/*
 * ARouter provider interface with one method that takes an account id string.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface RemarkNameChangedNotifyService : IProvider {
    fun remarkNameChanged(accountId: String)
}
