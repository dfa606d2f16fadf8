/*
 * Provides ConversationService through the router path below, so callers can obtain it by path and
 * have clear() reset ConversationManager's shared state.
 */
package com.ixtavan.ei.contact.utils

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.provider.ConversationService
import com.ixtavan.ei.contact.ConversationManager

@Route(path = "/contact/forward/selected")
class ConversationServiceImpl : ConversationService{
    /**
     * Nothing is set up here, so the given context is ignored.
     */
    override fun init(context: Context?) {
    }

    override fun clear() {
        ConversationManager.clear()
    }
}
