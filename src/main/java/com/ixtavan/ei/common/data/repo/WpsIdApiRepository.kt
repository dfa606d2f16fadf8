/*
 * Fetches a file's preview page URL through a lazily created FilePreviewApi service.
 * ApiTransformer is applied to the answer, and a missing data field becomes an empty string.
 */
package com.ixtavan.ei.common.data.repo

import com.ixtavan.ei.common.data.api.FilePreviewApi
import com.ixtavan.ei.common.data.vo.FilePreviewRequest
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

/** The document preview service: the preview page URL of a file. */
class WpsIdApiRepository {

    private val api: FilePreviewApi by lazy { BackendService.getInstance().createService(FilePreviewApi::class.java) }

    fun getHttpFilePreviewUrl(request: FilePreviewRequest): Observable<String> =
        api.getHttpFilePreviewUrl(request).compose(ApiTransformer()).map { it.data ?: "" }

    companion object {
        /**
         * One shared instance, reachable from Java as a static field.
         */
        @JvmField
        val instance = WpsIdApiRepository()
    }
}
