/*
 * Shared constants: team member bounds of 3 and 500, and item view type codes from -1 (invalid)
 * through 6, with the value 5 left unassigned.
 */
package com.ixtavan.ei.common.search

object ConstantUtil {
    //最小3人,最大500人
    const val TEAM_MAX_NUMBER = 500
    const val TEAM_MIN_NUMBER = 3

    const val ITEM_VIEW_TYPE_INVAILD    = -1

    const val ITEM_VIEW_TYPE_HEADER     = 0
    const val ITEM_VIEW_TYPE_ORGANIZATION = 1
    const val ITEM_VIEW_TYPE_PERSON = 2
    const val ITEM_VIEW_TYPE_CONVERSATION = 3
    const val ITEM_VIEW_TYPE_MIDDLE_DIVIDER = 4


    const val ITEM_VIEW_TYPE_SELECT_HINT = 6
}
