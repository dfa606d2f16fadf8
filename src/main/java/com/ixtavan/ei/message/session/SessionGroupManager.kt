/*
 * Gives app-wide access to one persisted SessionGroup, through a lazily created singleton whose
 * property reads and writes pass straight to the base class's model.
 */
package com.ixtavan.ei.message.session

import com.ixtavan.ei.library.storage.BaseModelManager
import com.ixtavan.ei.message.data.vo.SessionGroup

/**
 * @className: SessionGroupManager
 * @description: SessionGroupModel 本地化缓存支持
 */
class SessionGroupManager : BaseModelManager<SessionGroupModel>(SessionGroupModel::class.java) {

    /**
     * Writes reach the model's own setter, which saves each time the value is assigned.
     */
    var sessionGroup: SessionGroup
        get() = model.sessionGroup
        set(value) {
            model.sessionGroup = value
        }

    companion object {
        @JvmStatic
        val instance: SessionGroupManager by lazy { SessionGroupManager() }
    }
}
