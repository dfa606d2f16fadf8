/*
 * Builds the ViewModel factories for this module and hands each one the repository it needs.
 * Private getters fetch repositories through each repository class's getInstance or INSTANCE
 * accessor. Public methods wrap them in factory objects. A new factory is created on every call,
 * and callers pass it to a ViewModelProvider.
 */
package com.ixtavan.ei.me.utils

import com.ixtavan.ei.common.data.repo.BalanceRepo
import com.ixtavan.ei.common.data.repo.IBalanceRepo
import com.ixtavan.ei.common.data.viewmodel.BalanceViewModelFactory
import com.ixtavan.ei.me.data.repo.IProfileRepository
import com.ixtavan.ei.me.data.repo.IVerificationCodeRepository
import com.ixtavan.ei.me.data.repo.ProfileRepository
import com.ixtavan.ei.me.data.repo.VerificationCodeRepository
import com.ixtavan.ei.me.viewmodel.LoginViewModelFactory
import com.ixtavan.ei.me.viewmodel.MedalWallViewModelFactory
import com.ixtavan.ei.me.viewmodel.ProfileViewModelFactory

/**
 * Declared as an object, it has a single instance and keeps no state of its own.
 */
object InjectorUtils {
    private fun getBalanceRepository(): IBalanceRepo {
        return BalanceRepo.getInstance()
    }

    private fun getProfileRepository(): IProfileRepository {
        return ProfileRepository.INSTANCE
    }

    private fun getVerficationCodeRepository(): IVerificationCodeRepository {
        return VerificationCodeRepository.getInstance()
    }

    fun getBalanceViewModelFactory(): BalanceViewModelFactory {
        return BalanceViewModelFactory(getBalanceRepository())
    }

    fun getLoginViewModelFactory():LoginViewModelFactory {
        return LoginViewModelFactory(getVerficationCodeRepository())
    }

    /**
     * The medal wall factory takes no repository. Its ViewModel is constructed without arguments.
     */
    fun getMedalViewModelFactory():MedalWallViewModelFactory{
        return MedalWallViewModelFactory()
    }

    fun getProfileViewModelFactory(): ProfileViewModelFactory {
        return ProfileViewModelFactory(getProfileRepository())
    }
}
