/*
 * Holds a persisted map of PointChanged records keyed by string.
 */
package com.ixtavan.ei.message.session

import com.ixtavan.ei.library.storage.BaseModel

class BaseCustomModel : BaseModel() {
    /**
     * 记录消息点对应数据
     */
    var baseCustomMap: HashMap<String, PointChanged> = HashMap()
        get() {
            return field
        }
        set(baseCustomMap) {
            field = baseCustomMap
            // Only assigning a new map triggers this save; changing entries inside the current map
            // does not.
            save()
        }
}
