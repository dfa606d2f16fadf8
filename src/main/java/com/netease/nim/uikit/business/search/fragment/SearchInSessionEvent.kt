/*
 * Callback contract between an in-session search and the view that shows its results. It covers
 * first-page success, empty results, finish, failure and paged loading for record searches. It
 * also has media counterparts with empty default bodies, so implementers without a media list can
 * ignore them. It keeps a pair of save and get methods for the latest request of each kind.
 */
package com.netease.nim.uikit.business.search.fragment

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia

interface SearchInSessionEvent {
    /**
     * 搜索类型
     */
    fun getSearchType(): String

    /**
     * 搜索成功
     * @param record
     */
    fun onSearchSuccess(record: GetSessionChattingRecord)


    /**
     * 搜索没有结果
     */
    fun onSearchEmptyResult()

    /**
     * Reports that a search has completed; the base fragment restores its default view here, just
     * as it does on failure.
     */
    fun onSearchFinish()

    /**
     * 搜索失败
     *
     */
    fun onSearchFailed()

    /**
     * 搜索结果分页加载
     *
     */
    fun onSearchLoadMoreSuccess(record: GetSessionChattingRecord)


    /**
     * 搜索结果分页加载失败
     *
     */
    fun onSearchLoadMoreFailed()


    /**
     * 媒体文件搜索成功
     */
    fun onSearchImageSuccess(record: GetSessionMedia) {
    }

    /**
     * Paged counterpart of onSearchImageSuccess, with an empty default body as well.
     */
    fun onSearchLoadMoreImageSuccess(record: GetSessionMedia) {
    }

    /**
     * 保存最新搜索条件
     */
    fun saveRequestMessageParam(record: GetSessionChattingRecordRequest?)

    /**
     * 保存最新搜索条件
     */
    fun saveRequestImageParam(record: GetSessionImageRequest?)

    /**
     * Read side of saveRequestMessageParam; it is nullable because a null request may be saved.
     */
    fun getRequestMessageParam(): GetSessionChattingRecordRequest?

    fun getRequestImageParam(): GetSessionImageRequest?

}
