package com.ixtavan.ei.library.mvvm

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * View model base: subscriptions added to [mDisposable] end when the view model is cleared.
 */
open class BaseViewModel : ViewModel() {

    val mDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        mDisposable.clear()
    }
}
