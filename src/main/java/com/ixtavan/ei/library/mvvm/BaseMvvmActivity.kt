/*
 * Gives each activity subclass a ViewModel of its VM type argument, created in onCreate right
 * after the superclass runs. ReflectUtil resolves the VM class from this activity's generic
 * signature, and a ViewModelProvider scoped to this activity returns the instance. Subclasses
 * should read mViewModel only after super.onCreate has returned, because the lateinit field throws
 * before then.
 */
package com.ixtavan.ei.library.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.utils.ReflectUtil

abstract class BaseMvvmActivity< VM : BaseViewModel> : BaseActivity() {
    open fun getViewModelFactory(): ViewModelProvider.Factory? = null
    protected lateinit var mViewModel: VM

    open fun createViewModel(): VM {
        val clazz = ReflectUtil.getGenericType<VM>(this.javaClass)
        // With no factory the provider's default one builds VM; override getViewModelFactory when VM
        // needs constructor arguments.
        val viewModelFactory = getViewModelFactory()
        return if (viewModelFactory == null) {
            // The provider hands back the existing instance for this activity's store, so a
            // configuration change doesn't build a second ViewModel.
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, viewModelFactory).get(clazz)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }
}
