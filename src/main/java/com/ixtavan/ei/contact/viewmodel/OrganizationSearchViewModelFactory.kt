/*
 * Builds OrganizationSearchViewModel instances for ViewModelProvider, each sharing the
 * organization repository passed to this factory; the requested modelClass is never checked.
 */
package com.ixtavan.ei.contact.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.contact.data.repo.IOrganizationRepository

class OrganizationSearchViewModelFactory(private val organizationRepository: IOrganizationRepository): ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return OrganizationSearchViewModel(organizationRepository) as T
    }
}
