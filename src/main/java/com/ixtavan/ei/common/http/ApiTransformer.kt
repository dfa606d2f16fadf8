package com.ixtavan.ei.common.http

import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.utils.showToast
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Passes on a successful envelope; a refused one (code not 0) ends the stream with ApiException,
 * whose message is also shown as a toast unless [showErrorToast] is false.
 */
class ApiTransformer<T : HttpNoDataResponse> @JvmOverloads constructor(
    private val showErrorToast: Boolean = true
) : ObservableTransformer<T?, T> {

    override fun apply(upstream: Observable<T?>): ObservableSource<T> {
        return upstream.map { item ->
            val response: T = item!!
            if (!response.isSuccess) {
                if (showErrorToast && !response.msg.isNullOrEmpty()) {
                    AndroidSchedulers.mainThread().scheduleDirect { response.msg.showToast() }
                }
                throw ApiException(response.code, response.msg)
            }
            response
        }
    }
}
