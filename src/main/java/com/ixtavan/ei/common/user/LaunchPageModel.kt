/*
 * Calls the inherited save() after each assignment of either property. Changing fields inside the
 * held objects does not trigger it.
 */
package com.ixtavan.ei.common.user

import com.ixtavan.ei.common.data.vo.LaunchPageListData
import com.ixtavan.ei.common.data.vo.LaunchPageRecord
import com.ixtavan.ei.library.storage.BaseModel

class LaunchPageModel : BaseModel() {
    var launchPageListData: LaunchPageListData = LaunchPageListData()
        set(value) {
            field = value
            save()
        }

    var launchPageRecord: LaunchPageRecord = LaunchPageRecord()
        set(value) {
            field = value
            save()
        }
}
