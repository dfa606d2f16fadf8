/*
 * Posts an UploadDidRequest to a URL given at each call and returns a Retrofit Call, which the
 * caller must execute or enqueue.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.UploadDidRequest
import com.ixtavan.ei.common.data.vo.UploadDidResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface UploadDidService {
    @POST
    fun upload(@Url url: String, @Body request: UploadDidRequest): Call<UploadDidResponse?>?
}
