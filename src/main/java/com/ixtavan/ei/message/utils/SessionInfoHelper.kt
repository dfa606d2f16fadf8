/*
 * Turns chat session ids into RecentPersonBean entries. Users and teams come from the NIM UIKit
 * provider caches, and only the misses are fetched from the server. Both public entry points pass
 * the list to the top-level fetchSessionInfoFromServer, which splits it by type and calls
 * getP2PSessionFromServer and getTeamSessionFromServer. Each of those two fills a local result
 * list from the cache, appends server answers as they arrive and reports the list once through
 * DataCallBack, possibly after the call has returned.
 */
package com.ixtavan.ei.message.utils

import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.Session
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.team.model.Team
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 需要通过服务器查询的SessionInfo 助手类
 * fetchSessionInfoFromServer
 * getP2PSessionFromServer
 * getTeamSessionFromServer
 */
object SessionInfoHelper {

    const val TAG = "SessionInfoHelper"

    /**
     * Receives the finished list once; failed server lookups show up as missing entries rather
     * than as an error.
     */
    interface DataCallBack {
        fun onFinish(list: List<RecentPersonBean>)
    }

    /**
     * 通过服务器获取SessionInfo
     */
    fun fetchSessionInfoFromServerByGroup(list: List<Session>?, dataCallBack: DataCallBack) {
        // A null list returns without ever calling dataCallBack.
        list?.let {
            fetchSessionInfoFromServerBySession(list, dataCallBack)
        }
    }

    /**
     * 通过服务器获取SessionInfo
     */
    fun fetchSessionInfoFromServerBySession(sessions: List<Session>, dataCallBack: DataCallBack) {
        // Only exceptions raised synchronously during this call are caught, and in that case
        // dataCallBack is not invoked.
        try {
            //通过服务器查询对应的p2p、team名称
            fetchSessionInfoFromServer(sessions, dataCallBack)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 获取p2p会话信息
     */
    fun getP2PSessionFromServer(p2pAccounts: ArrayList<String>, callback: DataCallBack) {
        // result gets the cached users first, then the server answers; server holds the cache
        // misses. Example: accounts [a, b, c] with only b cached give result [b] and server [a,
        // c].
        val result = arrayListOf<RecentPersonBean>()
        val server = arrayListOf<String>()
        p2pAccounts.forEach { account ->
            //缓存里边没有，从服务器批量拉取
            var sessionListBean = NimUIKitImpl.getUserInfoProvider().getUserInfo(account) as? SessionListBean
            if (sessionListBean == null) {
                server.add(account)
            } else {
                result.add(
                    RecentPersonBean(
                        sessionListBean.account,
                        sessionListBean.name,
                        sessionListBean.avatar,
                        RecentType.P2P,
                        "",
                        "",
                        false
                    )
                )
            }
        }
        Blog.d(TAG, "getP2PSessionFromServer server[${server.size}]")
        if (server.isNotEmpty()) {
            NimUIKitImpl.getUserInfoProvider()
                .getUserInfoAsync(server, object : SimpleCallback<List<SessionListBean>> {
                    override fun onResult(success: Boolean, sessionList: List<SessionListBean>?, code: Int) {
                        Blog.d(TAG, "getP2PSessionFromServer success:$success code:$code sessionList:${sessionList?.size}")
                        // On failure or a null list, only the cached entries are reported.
                        if (success && sessionList != null) {
                            sessionList.forEach { userInfo ->
                                result.add(
                                    RecentPersonBean(
                                        userInfo?.account ?: "",
                                        userInfo?.name ?: "",
                                        userInfo?.avatar ?: "",
                                        RecentType.P2P, "", "", false
                                    )
                                )
                            }
                        }
                        // Runs whether or not the fetch succeeded.
                        callback.onFinish(result)
                    }
                })
        } else {
            // With every account cached, or with no accounts, the callback runs before this method
            // returns.
            callback.onFinish(result)
        }
    }

    /**
     * 获取群会话信息
     */
    fun getTeamSessionFromServer(teamAccounts: ArrayList<String>, dataCallBack: DataCallBack) {
        // Cached teams come first, and fetched teams follow in the order their requests finish.
        val result = arrayListOf<RecentPersonBean>()
        val server = arrayListOf<String>()
        // 缓存里边没有，从服务器拉取
        teamAccounts.forEach { tid ->
            val teamById = NimUIKit.getTeamProvider().getTeamById(tid)
            // Team entries pass isMyTeam as a trailing argument that P2P entries leave out.
            teamById?.let { teamBean ->
                result.add(
                    RecentPersonBean(
                        teamBean.id, teamBean.name,
                        teamBean.icon, RecentType.Team, "", "", false, teamBean.isMyTeam
                    )
                )
            } ?: let {
                server.add(tid)
            }
        }

        Blog.d(TAG, "getTeamSessionFromServer server[${server.size}]")
        val teamTaskList = arrayListOf<Observable<Team>>()
        if (server.isNotEmpty()) {
            server.forEach { teamId ->
                val teamTask = Observable.create(ObservableOnSubscribe<Team> {
                    NimUIKit.getTeamProvider().fetchTeamById(teamId, object : SimpleCallback<Team> {
                        override fun onResult(success: Boolean, t: Team?, code: Int) {
                            // 拉取群信息
                            Blog.d(TAG, "fetchTeamById success:$success teamId:$teamId code:$code")
                            if (success && t != null) {
                                it.onNext(t)
                            }
                            // Completing in both branches is what lets the merged stream reach
                            // onComplete below.
                            it.onComplete()
                        }
                    })
                })
                teamTaskList.add(teamTask)
            }

            // mergeArray starts every fetch task at subscription and completes after the last one
            // does. Example: ids [t1, t2, t3] with t1 cached, t2 fetched and t3 failing give
            // result [t1, t2].
            val mergeTask = Observable.mergeArray(*teamTaskList.toTypedArray())
            mergeTask.subscribe(object : Observer<Team> {
                override fun onSubscribe(d: Disposable) {
                    Blog.d(TAG, "mergeArray:onSubscribe")
                }

                override fun onNext(t: Team) {
                    Blog.d(TAG, "mergeArray:onNext t:$t")
                    result.add(
                        RecentPersonBean(
                            t.id, t.name,
                            t.icon, RecentType.Team, "", "", false, t.isMyTeam
                        )
                    )
                }

                // Still reports what was collected, so the caller gets an answer even on error.
                override fun onError(e: Throwable) {
                    Blog.d(TAG, "mergeArray:onError e:${e.message}")
                    //会出现part的情况，跳过失败的就好
                    dataCallBack.onFinish(result)
                }

                override fun onComplete() {
                    Blog.d(TAG, "mergeArray:onComplete")
                    dataCallBack.onFinish(result)
                }

            })
        } else {
            // With no cache misses, the cached result is delivered synchronously.
            dataCallBack.onFinish(result)
        }
    }
}
