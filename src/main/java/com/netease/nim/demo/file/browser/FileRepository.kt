/*
 * Wraps FileApi calls, builds the FileInfo bodies and passes each Observable through
 * ApiTransformer; one shared instance is created lazily.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class FileRepository {
    /**
     * The Retrofit service is created on first use, not at construction.
     */
    private val api by lazy {
        BackendService.getInstance().createService(FileApi::class.java)
    }
    fun getQuickUploadInfo(fileName: String, fileMd5: String): Observable<HttpResponse<FileInfo>> {
        return api.getQuickUploadInfo(FileInfo(fileName, fileMd5)).compose(ApiTransformer())
    }

    fun addQuickUploadInfo(fileName: String, fileMd5: String, fileUrl: String): Observable<Any> {
        return api.addQuickUploadInfo(FileInfo(fileName, fileMd5, fileUrl)).compose(ApiTransformer())
    }
    companion object {
        private const val TAG = "FileRepository"

        @JvmStatic
        val instance: FileRepository by lazy {
            FileRepository()
        }
    }
}
