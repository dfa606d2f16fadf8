/*
 * Keeps the collected-emoticon info in preferences storage as one shared instance, loaded lazily
 * on first access. Each assignment to collectionEmoticonInfo saves at once. onClean assigns an
 * empty info through the same setter, so it saves too.
 */
package com.netease.nim.uikit.business.session.emoji

import com.ixtavan.ei.library.storage.BaseModel
import com.ixtavan.ei.library.storage.PreferencesStorage
import com.ixtavan.ei.message.data.vo.CollectionEmoticonInfo

class CustomEmoticonModel : BaseModel() {

    var collectionEmoticonInfo: CollectionEmoticonInfo = CollectionEmoticonInfo()
        set(value) {
            field = value
            save()
        }

    override fun onClean() {
        collectionEmoticonInfo = CollectionEmoticonInfo()
    }

    companion object {
        @JvmStatic
        val instance: CustomEmoticonModel by lazy {
            PreferencesStorage.INSTANCE.load(CustomEmoticonModel::class.java)
        }
    }
}
