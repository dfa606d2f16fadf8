/*
 * Implements IBalanceRepo as a lazily created singleton that forwards each call to a BalanceApi
 * Retrofit proxy. Calls returning typed data pass through ApiTransformer and are then mapped to
 * their data field, while the WeChat bind and unbind calls hand back the raw response.
 */
package com.ixtavan.ei.common.data.repo

import com.ixtavan.ei.common.data.api.BalanceApi
import com.ixtavan.ei.common.data.vo.Balance
import com.ixtavan.ei.common.data.vo.BalanceDealRecord
import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.ei.common.data.vo.BalanceWithdraw
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.ei.common.data.vo.BindWeChatRequest
import com.ixtavan.ei.common.data.vo.WeChatInfo
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpNoDataResponse
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class BalanceRepo : IBalanceRepo {

    companion object {
        @JvmStatic
        fun getInstance() = instance

        /**
         * Renaming the getter to instance() keeps it from clashing on the JVM with the
         * getInstance() function above; lazy builds the repo once, on first access, synchronized
         * by default.
         */
        @get:JvmName("instance")
        val instance: IBalanceRepo by lazy { BalanceRepo() }
    }

    /**
     * The Retrofit proxy is created only when the first request is made, not when the repo is
     * constructed.
     */
    private val balanceApi: BalanceApi by lazy {
        BackendService.getInstance().createService(BalanceApi::class.java)
    }

    override fun balanceWithdrawMoney(balanceWithdrawRequest: BalanceWithdrawRequest): Observable<BalanceWithdraw> {
        return balanceApi.balanceWithdrawMoney(balanceWithdrawRequest)
                .compose(ApiTransformer())
                .map { it.data }
    }

    /**
     * No ApiTransformer here, so the caller reads the HttpNoDataResponse itself.
     */
    override fun bindWeChat(wxCode: BindWeChatRequest): Observable<HttpNoDataResponse> {
        return balanceApi.bindWeChat(wxCode)
    }

    override fun getBalance(): Observable<Balance> {
        return balanceApi.getBalance()
                .compose(ApiTransformer())
                .map { it.data }
    }

    override fun getBalanceDealRecord(balanceDealRecordRequest: BalanceDealRecordRequest): Observable<BalanceDealRecord> {
        return balanceApi.getBalanceDealRecord(balanceDealRecordRequest)
                .compose(ApiTransformer())
                .map { it.data }
    }

    override fun getWeChatInfo(): Observable<WeChatInfo> {
        return balanceApi.getWeChatInfo()
                .compose(ApiTransformer())
                .map { it.data }
    }

    override fun unbindWeChat(): Observable<HttpNoDataResponse> {
        return balanceApi.unbindWeChat()
    }
}
