package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.ConstantUtil
import com.ixtavan.ei.common.search.ModelType

/** A gap row in the organisation list, with an optional text. */
class DividerBean(val content: String) : ModelType {
    override fun getModelType(): Int = ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER
}
