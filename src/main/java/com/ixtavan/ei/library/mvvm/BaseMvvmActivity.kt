package com.ixtavan.ei.library.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.utils.ReflectUtil

abstract class BaseMvvmActivity< VM : BaseViewModel> : BaseActivity() {
    open val viewModelFactory: ViewModelProvider.Factory?
        get() = null
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var mViewModel: VM

    open fun createViewModel(): VM {
        val clazz = ReflectUtil.getGenericType(this.javaClass) as Class<VM>
        // With no factory the provider's default one builds VM; override viewModelFactory when VM
        // needs constructor arguments.
        return if (viewModelFactory == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, viewModelFactory!!).get(clazz)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }
}
