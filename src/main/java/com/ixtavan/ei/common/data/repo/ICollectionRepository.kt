/*
 * Contract that CollectionRepository implements and CollectionViewModel depends on, so the view
 * model can be given any implementation.
 */
package com.ixtavan.ei.common.data.repo

import com.ixtavan.ei.common.data.vo.CollectionAddRequest
import com.ixtavan.ei.common.data.vo.CollectionRemoveRequest
import com.ixtavan.ei.common.data.vo.CollectionResult
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

interface ICollectionRepository {
    fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>>

    /**
     * Paging values are passed as strings, matching the request body.
     */
    fun getCollection(pageNum: String, pageSize: String): Observable<CollectionResult>

    fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>>
}
