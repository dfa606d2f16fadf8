/*
 * Singleton RxJava mapper that strips the HttpResponse wrapper and yields its SetAvatarBean data;
 * RxJava's map fails on a null result.
 */
package com.ixtavan.ei.me.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.me.data.vo.SetAvatarBean

import io.reactivex.functions.Function

object SetAvatarMapper :
    Function<HttpResponse<SetAvatarBean>, SetAvatarBean> {
    override fun apply(it: HttpResponse<SetAvatarBean>): SetAvatarBean? {
        return it.data
    }
}
