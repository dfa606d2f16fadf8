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

import g.c.i_2

/**
 * Repository for custom emoticon calls. It holds no state beyond the lazily built API, so callers
 * share the companion instance.
 */
class CustomEmoticonApiRepository : ICustomEmoticonApiRepository {

    /**
     * Built on first use, so BackendService is not touched until a request is made. By lazy is
     * synchronized, so concurrent first calls create one service.
     */
    private val collectionEmoticonApi: CustomEmoticonApi by lazy {
        BackendService.instance.createService(CustomEmoticonApi::class.java)
    }

    companion object {
        /**
         * Typed as the interface, so callers depend only on ICustomEmoticonApiRepository.
         */
        val instance: ICustomEmoticonApiRepository by lazy {
            CustomEmoticonApiRepository()
        }
    }

    override fun getEmoticonsList(pager: PagerRequest): i_2<CollectionEmoticonInfo> {
        return collectionEmoticonApi.getEmoticonsManage(pager)
            .l(ApiTransformer())
            .V { it.data }
    }

    /**
     * Delete and moveToTop pass false to ApiTransformer and have no it.data step, so their result
     * stays Any.
     */
    override fun delete(addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<Any> {
        return collectionEmoticonApi.delete(addProcessedUrlRequest)
            .l(ApiTransformer(false))

    }

    override fun moveToTop(addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<Any> {
        return collectionEmoticonApi.moveToTop(addProcessedUrlRequest)
            .l(ApiTransformer(false))
    }

    /**
     * AddExisting, addProcessedUrl and addUntreatedUrl read it.data from the response after
     * ApiTransformer.
     */
    override fun addExisting(addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<AddExistingEmoticonResponse.ResponseData> {
        return collectionEmoticonApi.addExisting(addProcessedUrlRequest)
            .l(ApiTransformer())
            .V { it.data }
    }

    override fun addProcessedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): i_2<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addProcessedUrl(addProcessedUrlRequest)
            .l(ApiTransformer())
            .V { it.data }
    }

    /**
     * Uses the same request and response types as addProcessedUrl, but calls a separate API
     * method.
     */
    override fun addUntreatedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): i_2<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addUntreatedUrl(addProcessedUrlRequest)
            .l(ApiTransformer())
            .V { it.data }
    }
}
