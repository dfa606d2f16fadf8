/*
 * Retrofit endpoints for quick upload: one looks up stored info by file name and MD5, the other
 * adds a new record.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface FileApi {

    @POST("ei-commons-logic/quickUpload/getQuickUploadInfo")
    fun getQuickUploadInfo(@Body fileInfo: FileInfo): Observable<HttpResponse<FileInfo>>

    @POST("ei-commons-logic/quickUpload/addQuickUploadInfo")
    fun addQuickUploadInfo(@Body fileInfo: FileInfo): Observable<AddFileInfoResponse>
}
