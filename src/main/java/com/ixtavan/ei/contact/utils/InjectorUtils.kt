/*
 * Builds view-model factories for the contact screens, each paired with a repository. The private
 * getters read the `instance` property of a concrete repository class and return it as its
 * interface. The public methods wrap that repository in a new factory object on every call. To
 * change an implementation, edit one getter; every factory that uses it picks up the change.
 */
package com.ixtavan.ei.contact.utils

import com.ixtavan.ei.contact.data.repo.CodeRepository
import com.ixtavan.ei.contact.data.repo.FrequenterRepository
import com.ixtavan.ei.contact.data.repo.GroupRemoteRepository
import com.ixtavan.ei.contact.data.repo.ICodeRepository
import com.ixtavan.ei.contact.data.repo.IFrequenterRepository
import com.ixtavan.ei.contact.data.repo.IGroupRepository
import com.ixtavan.ei.contact.data.repo.IOrganizationRepository
import com.ixtavan.ei.contact.data.repo.ISearchRepository
import com.ixtavan.ei.contact.data.repo.OrganizationRemoteRepository
import com.ixtavan.ei.contact.data.repo.SearchRepository
import com.ixtavan.ei.contact.viewmodel.ContactTabViewModelFactory
import com.ixtavan.ei.contact.viewmodel.GroupSearchViewModelFactory
import com.ixtavan.ei.contact.viewmodel.GroupTabViewModelFactory
import com.ixtavan.ei.contact.viewmodel.OrganizationSearchViewModelFactory
import com.ixtavan.ei.contact.viewmodel.SearchViewModelFactory
import com.ixtavan.ei.contact.viewmodel.ServiceTabViewModelFactory

object InjectorUtils {

    /**
     * The contact tab is backed by FrequenterRepository, not by a repository named for contacts.
     */
    private fun getContactRepository(): IFrequenterRepository = FrequenterRepository.instance

    private fun getGroupRepository(): IGroupRepository = GroupRemoteRepository.instance

    private fun getOrganizationRepository(): IOrganizationRepository = OrganizationRemoteRepository.instance
    private fun getSearchRepository(): ISearchRepository = SearchRepository.instance

    private fun getServiceRepository(): ICodeRepository = CodeRepository.instance

    fun getContactViewModelFactory(): ContactTabViewModelFactory {
        return ContactTabViewModelFactory(
            getContactRepository()
        )
    }

    /**
     * The group tab and group search factories both take GroupRemoteRepository.instance through
     * getGroupRepository.
     */
    fun getGroupModelFactory(): GroupTabViewModelFactory =
        GroupTabViewModelFactory(getGroupRepository())

    fun getGroupSearchViewModelFactory(): GroupSearchViewModelFactory =
        GroupSearchViewModelFactory(getGroupRepository())

    fun getOrganizationSearchViewModelFactory(): OrganizationSearchViewModelFactory =
        OrganizationSearchViewModelFactory(getOrganizationRepository())


    /**
     * A new factory is created on each call, so callers that need the same factory across uses
     * must keep the returned object.
     */
    fun getSearchViewModelFactory(): SearchViewModelFactory = SearchViewModelFactory(getSearchRepository())

    fun getServiceModelFactory(): ServiceTabViewModelFactory =
        ServiceTabViewModelFactory(getServiceRepository())
}
