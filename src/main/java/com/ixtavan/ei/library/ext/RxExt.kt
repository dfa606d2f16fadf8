package com.ixtavan.ei.library.ext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 常见的rx拓展函数
 *
 */

fun Disposable.addTo(d: CompositeDisposable) {
    d.add(this)
}

/**
 * 切换到主线程
 */
fun <T> Single<T>.ioToMain(): Single<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

/**
 * 切换到主线程
 */
fun <T> Observable<T>.ioToMain(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

/**
 * 切换到主线程
 */
fun <T> Flowable<T>.ioToMain(): Flowable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

/**
 * For a search run inside switchMap: a failure is printed and handed to onError on the main
 * thread, and this search ends empty, so the search box's chain lives on for the next keyword.
 */
fun <T> Observable<T>.endEmptyOnError(onError: (Throwable) -> Unit): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            it.printStackTrace()
            onError(it)
        }
        .onErrorResumeNext(Observable.empty())
}
