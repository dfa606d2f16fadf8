/*
 * Fetches the system and service account lists through a lazily built Retrofit CodeApi. Each reply
 * passes through ApiTransformer, and missing data becomes an empty list. instance is a shared
 * repository created on first use.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.contact.data.api.CodeApi
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class CodeRepository : ICodeRepository {

    private val codeApi: CodeApi by lazy {
        BackendService.instance.createService(CodeApi::class.java)
    }

    /**
     * A null data field maps to emptyList(), so subscribers never receive null.
     */
    override fun getSystemCode(): Observable<List<SystemNumberBean>> =
        codeApi.getSystemCode().compose(ApiTransformer()).map { it.data ?: emptyList() }

    override fun getServiceCode(): Observable<List<ServiceNumberBean>> =
        codeApi.getServiceCode().compose(ApiTransformer()).map { it.data ?: emptyList() }

    companion object {
        val instance: ICodeRepository by lazy { CodeRepository() }
    }
}
