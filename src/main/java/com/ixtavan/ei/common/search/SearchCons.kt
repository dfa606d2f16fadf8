/*
 * Integer view type codes 1 to 10, one for each kind of search result row. The values 1 to 6 also
 * appear in ConstantUtil's item codes, so codes from the two objects cannot be told apart if they
 * are mixed in one list.
 */
package com.ixtavan.ei.common.search

object SearchCons {

    const val ITEM_VIEW_TYPE_SEARCH_LABEL = 1
    const val ITEM_VIEW_TYPE_SEARCH_DIVIDER = 2
    const val ITEM_VIEW_TYPE_SEARCH_EMPLOYEE = 3
    const val ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE = 4
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE = 5
    const val ITEM_VIEW_TYPE_SEARCH_TEAM = 6
    /**
     * 服务号
     */
    const val ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER = 7
    /**
     * 系统消息
     */
    const val ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER = 8

    /**
     * 查找聊天记录入口
     */
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE = 9


    /**
     * 聊天记录详情
     */
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL = 10

}
