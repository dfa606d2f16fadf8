package com.ixtavan.ei.library.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment :BaseMvvmFragment<TestViewModel>() {
    override fun getLayout(): Int {
        TODO("Not yet implemented")
    }

    /**
     * A new factory instance is built on every call.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory = TestViewModelFactory(1, 1, "")
}
