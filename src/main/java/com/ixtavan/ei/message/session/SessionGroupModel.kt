/*
 * Holds the current SessionGroup as a preferences-backed model: every assignment of the whole
 * group saves the model, and cleaning resets it together with the helper's stored group and
 * unread-message map.
 */
package com.ixtavan.ei.message.session

import androidx.collection.ArrayMap
import com.ixtavan.ei.library.storage.BaseModel
import com.ixtavan.ei.library.storage.PreferencesStorage
import com.ixtavan.ei.message.data.vo.SessionGroup
import com.ixtavan.ei.message.utils.SessionGroupHelper

/**
 * @className: SessionGroupModel
 */
class SessionGroupModel : BaseModel() {

    /**
     * Only assigning a new object triggers save(); changing fields inside the current group is not
     * persisted by this setter.
     */
    var sessionGroup: SessionGroup = SessionGroup()
        set(value) {
            field = value
            save()
        }

    /**
     * The reset assignment saves through the setter, then the helper also stores the empty group
     * and an empty unread map.
     */
    override fun onClean() {
        sessionGroup = SessionGroup()
        SessionGroupHelper.saveSessionGroupOnly(sessionGroup)
        SessionGroupHelper.saveSessionGroupUnreadMsgMap(ArrayMap())
    }

    companion object {
        @JvmStatic
        val instance: SessionGroupModel by lazy {
            // Loaded from PreferencesStorage once, on first access.
            PreferencesStorage.INSTANCE.load(SessionGroupModel::class.java)
        }
    }
}
