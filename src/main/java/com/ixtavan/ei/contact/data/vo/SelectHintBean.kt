package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.ConstantUtil
import com.ixtavan.ei.common.search.ModelType

/**
 * The heading row over the chosen departments (type 0) or the chosen people (type 1).
 */
class SelectHintBean(val type: Int) : ModelType {
    override fun getModelType(): Int = ConstantUtil.ITEM_VIEW_TYPE_SELECT_HINT
}
