/*
 * Implements the custom-emoticon repository by forwarding each call to a CustomEmoticonApi service
 * and passing the returned Observable through ApiTransformer. The service comes lazily from
 * BackendService. Calls that return a payload use ApiTransformer() and then map each response to
 * its data field. delete and moveToTop use ApiTransformer(false) and emit the transformer's output
 * without unwrapping it. One shared repository is exposed through the companion's lazy instance,
 * typed as the interface.
 */
package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.message.data.api.CustomEmoticonApi
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.ei.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.ei.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.ei.message.data.vo.CollectionEmoticonInfo
import com.ixtavan.ei.message.data.vo.PagerRequest

import io.reactivex.Observable

class CustomEmoticonApiRepository : ICustomEmoticonApiRepository {

    /**
     * The service is created on first use, not at construction. Kotlin's default lazy is
     * synchronized, so threads that first call at the same time share one service.
     */
    private val collectionEmoticonApi: CustomEmoticonApi by lazy {
        BackendService.instance.createService(CustomEmoticonApi::class.java)
    }

    companion object {
        /**
         * Because the type is ICustomEmoticonApiRepository, callers of instance see only the
         * interface methods.
         */
        val instance: ICustomEmoticonApiRepository by lazy {
            CustomEmoticonApiRepository()
        }
    }

    override fun getEmoticonsList(pager: PagerRequest): Observable<CollectionEmoticonInfo> {
        // The map unwraps each transformed response to its data field. Under RxJava 2, a null data
        // value ends the stream with an error instead of emitting.
        return collectionEmoticonApi.getEmoticonsManage(pager)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun delete(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any> {
        // No map follows here, so subscribers get the transformer's output typed as Any.
        return collectionEmoticonApi.delete(addProcessedUrlRequest)
            .compose(ApiTransformer(false))

    }

    override fun moveToTop(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any> {
        return collectionEmoticonApi.moveToTop(addProcessedUrlRequest)
            .compose(ApiTransformer(false))
    }

    override fun addExisting(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse.ResponseData> {
        return collectionEmoticonApi.addExisting(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun addProcessedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addProcessedUrl(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun addUntreatedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addUntreatedUrl(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map { it.data }
    }
}
