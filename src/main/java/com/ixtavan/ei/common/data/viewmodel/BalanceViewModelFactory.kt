/*
 * Lets ViewModelProvider create BalanceViewModel with an IBalanceRepo passed in from outside.
 */
package com.ixtavan.ei.common.data.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.data.repo.IBalanceRepo

/***
 * @Description: BalanceViewModelFactory
 */
class BalanceViewModelFactory(
    private val balanceRepo: IBalanceRepo
) : ViewModelProvider.Factory {


    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

            // Builds a BalanceViewModel whatever modelClass asks for, so use this factory only for
            // that class.
            return BalanceViewModel(
                balanceApiRepo = balanceRepo
            ) as T
    }

}
