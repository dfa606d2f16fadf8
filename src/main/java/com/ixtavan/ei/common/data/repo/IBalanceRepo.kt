/*
 * Declares the wallet operations as RxJava Observables: reading the balance, withdrawing, paging
 * through transaction records, and binding, unbinding or reading the linked WeChat account.
 * Balance, withdrawal, record and WeChat info calls return typed results, while bind and unbind
 * return HttpNoDataResponse.
 */
package com.ixtavan.ei.common.data.repo

import com.ixtavan.ei.common.data.vo.Balance
import com.ixtavan.ei.common.data.vo.BalanceDealRecord
import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.ei.common.data.vo.BalanceWithdraw
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.ei.common.data.vo.BindWeChatRequest
import com.ixtavan.ei.common.data.vo.WeChatInfo
import com.ixtavan.ei.common.http.HttpNoDataResponse
import io.reactivex.Observable

interface IBalanceRepo {

    /**获取钱包余额*/
    fun getBalance(): Observable<Balance>

    /**提现余额*/
    fun balanceWithdrawMoney(request: BalanceWithdrawRequest): Observable<BalanceWithdraw>

    /**获取余额交易记录*/
    fun getBalanceDealRecord(request: BalanceDealRecordRequest): Observable<BalanceDealRecord>

    /**绑定微信*/
    fun bindWeChat(request: BindWeChatRequest): Observable<HttpNoDataResponse>

    /**解绑微信*/
    fun unbindWeChat(): Observable<HttpNoDataResponse>

    /**获取微信信息*/
    fun getWeChatInfo(): Observable<WeChatInfo>
}
