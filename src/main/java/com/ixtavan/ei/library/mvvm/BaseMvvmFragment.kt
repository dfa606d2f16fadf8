package com.ixtavan.ei.library.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.utils.ReflectUtil

/**
 * Fragment base with a view model of type VM, built in onCreate (with [getViewModelFactory] when
 * VM needs constructor arguments).
 */
abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment() {

    protected lateinit var mViewModel: VM

    open fun getViewModelFactory(): ViewModelProvider.Factory? = null

    open fun createViewModel(): VM {
        val clazz = ReflectUtil.getGenericType<VM>(this.javaClass)
        val factory = getViewModelFactory()
        return if (factory == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, factory).get(clazz)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }
}
