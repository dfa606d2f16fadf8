/*
 * Exposes the wallet operations to the UI: balance, transaction records, withdrawal, and WeChat
 * binding, unbinding and profile lookup. Each method forwards to the injected IBalanceRepo and
 * returns that repository's Observable unchanged. The class keeps no state of its own. Threading,
 * subscription and error handling are left to the repository and to whoever subscribes.
 */
package com.ixtavan.ei.common.data.viewmodel

import com.ixtavan.ei.common.data.repo.IBalanceRepo
import com.ixtavan.ei.common.data.vo.Balance
import com.ixtavan.ei.common.data.vo.BalanceDealRecord
import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.ei.common.data.vo.BalanceWithdraw
import com.ixtavan.ei.common.data.vo.BalanceWithdrawRequest
import com.ixtavan.ei.common.data.vo.BindWeChatRequest
import com.ixtavan.ei.common.data.vo.WeChatInfo
import com.ixtavan.ei.common.http.HttpNoDataResponse
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

/**
 * @Description 钱包相关的ViewModel
 */
class BalanceViewModel(
    private val balanceApiRepo: IBalanceRepo
): BaseViewModel(){
    

    /**
     * 获取余额
     */
    fun getBalance(): Observable<Balance> {
        return balanceApiRepo.getBalance()
    }

    /**
     * 获取交易记录
     */
    fun getBalanceDealRecord(request: BalanceDealRecordRequest) : Observable<BalanceDealRecord> {
        // The request is passed through as given, so the caller chooses which page and page size
        // to fetch.
        return balanceApiRepo.getBalanceDealRecord(request)
    }

    /**
     * 余额提现
     */
    fun balanceWithdrawMoney(request: BalanceWithdrawRequest): Observable<BalanceWithdraw> {
        return balanceApiRepo.balanceWithdrawMoney(request)
    }

    /**
     * 微信授权绑定
     */
    fun bindWeChat(wxCode: String): Observable<HttpNoDataResponse> {
        // Wraps the raw WeChat authorization code in a BindWeChatRequest, so callers only pass the
        // string.
        return balanceApiRepo.bindWeChat(BindWeChatRequest(wxCode))
    }

    /**
     * 微信解绑
     */
    fun unbindWeChat(): Observable<HttpNoDataResponse> {
        return balanceApiRepo.unbindWeChat()
    }

    /**
     * 获取微信用户信息
     */
    fun getWeChatInfo(): Observable<WeChatInfo> {
        return balanceApiRepo.getWeChatInfo()
    }

    
}
