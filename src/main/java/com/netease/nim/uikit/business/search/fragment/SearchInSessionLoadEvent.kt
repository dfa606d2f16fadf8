/*
 * Paging requests a search fragment sends, each carrying the last-seen time and message id.
 */
package com.netease.nim.uikit.business.search.fragment

interface SearchInSessionLoadEvent {

    fun onLoadMoreImage(lastTime: Long, lastMessageId: String)

    fun onLoadMoreChattingRecord(lastTime: Long, lastMessageId: String)

}
