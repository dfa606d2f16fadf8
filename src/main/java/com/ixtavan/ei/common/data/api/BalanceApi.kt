/*
 * Retrofit endpoints for the money-gift balance service: binding and unbinding WeChat, reading the
 * balance and WeChat binding state, listing transactions and withdrawing cash. BalanceRepo builds
 * this interface and wraps each call.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.ei.common.data.vo.BalanceDealRecordResponse
import com.ixtavan.ei.common.data.vo.BalanceResponse
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.ei.common.data.vo.BalanceWithdrawResponse
import com.ixtavan.ei.common.data.vo.BindWeChatRequest
import com.ixtavan.ei.common.data.vo.WeChatInfoResponse
import com.ixtavan.ei.common.http.HttpNoDataResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL including its path;
 * getBalance, unbindWeChat and getWeChatInfo post with no body, and the two binding calls return a
 * non-null HttpNoDataResponse instead of a nullable typed response.
 */
interface BalanceApi {

    /**
     * 绑定微信
     */
    @POST("ei-money-gift/weChatUser/bind")
    fun bindWeChat(@Body request: BindWeChatRequest): Observable<HttpNoDataResponse>

    /**
     * 余额
     */
    @POST("ei-money-gift/balance/get")
    fun getBalance(): Observable<BalanceResponse?>

    /**
     * 解除微信绑定
     */
    @POST("ei-money-gift/weChatUser/untie")
    fun unbindWeChat(): Observable<HttpNoDataResponse>

    /**
     * 交易流水
     */
    @POST("ei-money-gift/transaction/list")
    fun getBalanceDealRecord(@Body request: BalanceDealRecordRequest): Observable<BalanceDealRecordResponse?>

    /**
     * 提现
     */
    @POST("ei-money-gift/weChatUser/drawCash")
    fun balanceWithdrawMoney(@Body request: BalanceWithdrawRequest): Observable<BalanceWithdrawResponse?>

    /**
     * 微信绑定情况
     */
    @POST("ei-money-gift/weChatUser/info")
    fun getWeChatInfo(): Observable<WeChatInfoResponse?>
}
