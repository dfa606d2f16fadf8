/*
 * ARouter provider interface whose one method returns a notification toggle as a Boolean.
 */
package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface NotificationStatusService : IProvider {
    fun getNotificationToggle(): Boolean
}
