/*
 * Ignores modelClass and always returns a new MedalWallViewModel, cast unchecked to T.
 */
package com.ixtavan.ei.me.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MedalWallViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MedalWallViewModel() as T
    }

}
