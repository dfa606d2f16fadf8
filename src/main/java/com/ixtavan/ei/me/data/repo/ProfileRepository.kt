/*
 * Each method wraps its arguments in the request object the ProfileApi call expects, runs the call
 * through ApiTransformer, and then shapes what comes out. Most methods map the response to its
 * data field. setIsShowPhoneNumber, setFrequenter, thumbUp and setAvatar hand the response to
 * their own mappers instead. saveLog keeps the whole HttpResponse, and savePersons passes the
 * response on unchanged. All calls share one ProfileApi, which is built on first use.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.me.data.api.ProfileApi
import com.ixtavan.ei.me.data.vo.EmployeeDetail
import com.ixtavan.ei.me.data.vo.EmployeeInfoRequest
import com.ixtavan.ei.me.data.vo.HelpAndFeedbackResponseInfo
import com.ixtavan.ei.me.data.vo.IsShowPhoneNumberBean
import com.ixtavan.ei.me.data.vo.MeTabInfo
import com.ixtavan.ei.me.data.vo.MyselfEmployeeInfo
import com.ixtavan.ei.me.data.vo.SaveLogRequest
import com.ixtavan.ei.me.data.vo.SavePersonsRequest
import com.ixtavan.ei.me.data.vo.SaveSignatureRequest
import com.ixtavan.ei.me.data.vo.SetAvatarBean
import com.ixtavan.ei.me.data.vo.SetFrequenterRequest
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberRequest
import com.ixtavan.ei.me.data.vo.SoulChickenSoup
import com.ixtavan.ei.me.data.vo.ThumbUpRequest
import io.reactivex.Observable
import okhttp3.MultipartBody

/**
 * The profile calls of the me tab and the colleague homepage, unwrapped from their envelopes.
 */
class ProfileRepository : IProfileRepository {

    /**
     * By lazy means BackendService creates the service on the first call, not when INSTANCE is
     * built. Kotlin's default lazy is synchronized, so concurrent first calls still create it
     * once.
     */
    private val api: ProfileApi by lazy { BackendService.getInstance().createService(ProfileApi::class.java) }

    override fun getMyselfEmployeeInfo(): Observable<MyselfEmployeeInfo> =
        api.getMyselfEmployeeInfo().compose(ApiTransformer()).map { it.data }

    override fun getEmployeeInfo(imCode: String): Observable<EmployeeDetail> =
        api.getEmployeeInfo(EmployeeInfoRequest(imCode)).compose(ApiTransformer()).map { it.data }

    override fun getIsShowPhoneNumber(): Observable<IsShowPhoneNumberBean> =
        api.getIsShowPhoneNumber().compose(ApiTransformer()).map { it.data }

    override fun setIsShowPhoneNumber(saveIsShow: SetShowPhoneNumberRequest): Observable<Boolean> =
        api.setIsShoePhoneNumber(saveIsShow).compose(ApiTransformer()).map(SetIsShowPhoneNumberMapper)

    override fun helpAndFeedback(): Observable<HelpAndFeedbackResponseInfo> =
        api.helpAndFeedback().compose(ApiTransformer()).map { it.data }

    /**
     * map { it } does not reduce the response to its data; it only widens the emitted response to
     * Any.
     */
    override fun savePersons(personId: String, isAt: String): Observable<Any> =
        api.savePersons(SavePersonsRequest(personId, isAt)).compose(ApiTransformer()).map { it }

    override fun getWaterMarkConfig(): Observable<String> =
        api.getWaterMarkConfig().compose(ApiTransformer()).map { it.data }

    override fun randomGetContent(): Observable<SoulChickenSoup> =
        api.randomGetContent().compose(ApiTransformer()).map { it.data }

    /**
     * There is no map here, so callers receive the full HttpResponse, envelope included.
     */
    override fun saveLog(saveLogData: SaveLogRequest): Observable<HttpResponse<Any>> =
        api.saveLog(saveLogData).compose(ApiTransformer())

    override fun meTabInfo(): Observable<MeTabInfo> =
        api.meTabInfo().compose(ApiTransformer()).map { it.data }

    override fun setFrequenter(imCode: String, type: Int): Observable<Boolean> =
        api.setFrequenter(SetFrequenterRequest(imCode, type)).compose(ApiTransformer()).map(SetFrequenterMapper)

    override fun thumbUp(request: ThumbUpRequest): Observable<Boolean> =
        api.thumbUp(request).compose(ApiTransformer()).map(ThumbUpMapper)

    override fun saveSignature(request: SaveSignatureRequest): Observable<Boolean> =
        api.saveSignature(request).compose(ApiTransformer()).map { it.data }

    override fun setAvatar(part: MultipartBody.Part): Observable<SetAvatarBean> =
        api.setAvatar(part).compose(ApiTransformer()).map(SetAvatarMapper)

    companion object {
        // @JvmField lets Java callers read INSTANCE as a plain static field without going through
        // Companion.
        @JvmField
        val INSTANCE = ProfileRepository()
    }
}
