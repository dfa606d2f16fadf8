package com.ixtavan.ei.common.user

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.POST

/** Reads back what ProfileApi.savePersons and setFrequenter write: the user's marked colleagues. */
interface PersonsApi {
    @POST("ei-organization-logic/m/personalSpecialSetting/getPersons")
    fun getPersons(): Observable<HttpResponse<List<RemarkPersonBean>>?>
}
