/*
 * Retrofit endpoint that asks for a preview URL of a file; both the HttpResponse and its String
 * payload are nullable, so callers check each.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.FilePreviewRequest
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface FilePreviewApi {
    /**
     * 预览文件接口
     */
    @POST("ei-commons-logic/m/wps/getHttpFilePreviewUrl")
    fun getHttpFilePreviewUrl(@Body request:FilePreviewRequest):Observable<HttpResponse<String?>?>
}
