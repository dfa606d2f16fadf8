package com.ixtavan.ei.message.utils

import android.annotation.SuppressLint
import com.ixtavan.ei.message.data.repo.SessionApiRepository
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Where the UIKit's user infos come from in this app: the backend's session infos
 * (SessionListBean), who stands behind each IM account.
 */
object SessionInfoLoader : DefaultUserInfoProvider.Loader {

    @SuppressLint("CheckResult")
    override fun load(accounts: List<String>, callback: SimpleCallback<List<out UserInfo>>) {
        SessionApiRepository.instance.getSessionInfo(accounts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onResult(true, it, 200)
            }, {
                callback.onResult(false, null, 500)
            })
    }
}
