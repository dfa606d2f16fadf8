/*
 * Wraps the backend collection endpoints behind ICollectionRepository. Each call goes through a
 * CollectionApi built by BackendService, then through ApiTransformer, and comes back as an RxJava
 * Observable. One shared instance is exposed through the companion object.
 */
package com.ixtavan.ei.common.data.repo

import com.ixtavan.ei.common.data.api.CollectionApi
import com.ixtavan.ei.common.data.vo.CollectionAddRequest
import com.ixtavan.ei.common.data.vo.CollectionRemoveRequest
import com.ixtavan.ei.common.data.vo.CollectionResult
import com.ixtavan.ei.common.data.vo.CollectionResultRequest
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class CollectionRepository : ICollectionRepository {
    /**
     * Built on first use, so BackendService is not touched until a method is called.
     */
    private val collectionApi: CollectionApi by lazy {
        BackendService.instance.createService(CollectionApi::class.java)
    }

    companion object {
        @JvmStatic
        fun getInstance() = instance

        /**
         * Created lazily once. The JvmName makes Java see the getter as instance(), which avoids a
         * clash with the getInstance() method above.
         */
        @get:JvmName("instance")
        val instance: ICollectionRepository by lazy { CollectionRepository() }
    }

    override fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>> {
        return collectionApi.addCollection(bean).compose(ApiTransformer())
    }

    override fun getCollection(
        pageNum: String,
        pageSize: String
    ): Observable<CollectionResult> {
        // Wraps the two page strings in a request body, then maps the response so callers get only
        // its data field.
        return collectionApi.getCollection(
            CollectionResultRequest(pageNum, pageSize)
        ).compose(ApiTransformer()).map { t -> t.data }
    }

    override fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>> {
        return collectionApi.removeCollection(bean).compose(ApiTransformer())
    }
}
