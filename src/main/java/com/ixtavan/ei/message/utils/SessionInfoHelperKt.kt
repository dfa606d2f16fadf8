/*
 * Splits a session list into P2P and team ids, resolves both groups through SessionInfoHelper and
 * hands the combined RecentPersonBean list to one DataCallBack. Each group's callback-based lookup
 * is wrapped in an Observable that emits its whole list once. Merging the two Observables lets the
 * final callback run only after both groups have finished.
 */
@file:JvmName("SessionInfoHelperKt")

package com.ixtavan.ei.message.utils

import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.Session
import com.ixtavan.ei.message.utils.SessionInfoHelper.TAG
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

fun fetchSessionInfoFromServer(sessions: List<Session>, dataCallBack: SessionInfoHelper.DataCallBack) {
    // Collects each group's list as it arrives, so P2P and team entries may come in either order.
    val sessionListQuery = arrayListOf<RecentPersonBean>()
    //区分群和单聊
    val p2pAccounts = arrayListOf<String>()
    val teamAccounts = arrayListOf<String>()
    // Sessions whose type is neither P2P nor Team are dropped. Example: sessions [a: P2P, t: Team,
    // x: other] give p2pAccounts [a] and teamAccounts [t].
    sessions.forEach {
        if (it.sessionType == ServerSessionTypeEnum.P2P.value) {
            p2pAccounts.add(it.sessionId)
        } else if (it.sessionType == ServerSessionTypeEnum.Team.value) {
            teamAccounts.add(it.sessionId)
        }
    }
    Blog.d(TAG,
        "fetchSessionInfoFromServer:all sessions size[${sessions.size}]," +
                "p2pAccounts size[${p2pAccounts.size}]," +
                "teamAccounts size[${teamAccounts.size}]")
    val p2pObservable = Observable.create(ObservableOnSubscribe<List<RecentPersonBean>> {
        SessionInfoHelper.getP2PSessionFromServer(p2pAccounts, object : SessionInfoHelper.DataCallBack {
            override fun onFinish(list: List<RecentPersonBean>) {
                // Calling onComplete right after the single onNext lets merge finish once both
                // lookups have reported.
                it.onNext(list)
                it.onComplete()
                Blog.d(TAG,"p2pObservable result[${list.size}]")
            }
        })
    })
    val teamObservable = Observable.create(ObservableOnSubscribe<List<RecentPersonBean>> {
        SessionInfoHelper.getTeamSessionFromServer(teamAccounts, object :SessionInfoHelper.DataCallBack {
            override fun onFinish(list: List<RecentPersonBean>) {
                it.onNext(list)
                it.onComplete()
                Blog.d(TAG,"teamObservable result[${list.size}]")
            }
        })
    })
    // With no sessions, both lookups answer at once with empty lists, so dataCallBack receives an
    // empty list before this function returns.
    Observable.merge(p2pObservable, teamObservable)
        .subscribe(object : Observer<List<RecentPersonBean>> {
            override fun onSubscribe(d: Disposable) {
                Blog.d(TAG, "merge:onSubscribe")
            }

            override fun onNext(t: List<RecentPersonBean>) {
                Blog.d(TAG, "merge:onNext list:$t")
                sessionListQuery.addAll(t)
            }

            override fun onError(e: Throwable) {
                Blog.d(TAG, "merge:onError e:${e.message}")
                // Whatever arrived before the error is still delivered.
                dataCallBack.onFinish(sessionListQuery)
            }

            override fun onComplete() {
                Blog.d(TAG, "merge:onComplete")
                dataCallBack.onFinish(sessionListQuery)
            }
        })
}
