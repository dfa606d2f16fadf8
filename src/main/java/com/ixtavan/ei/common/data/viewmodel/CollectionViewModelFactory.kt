/*
 * Lets ViewModelProvider build a CollectionViewModel with a given repository, since the view model
 * has no no-argument constructor.
 */
package com.ixtavan.ei.common.data.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.data.repo.ICollectionRepository

class CollectionViewModelFactory(private val collectionRepository: ICollectionRepository) :
    ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and every request yields a CollectionViewModel cast to T unchecked.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>) = CollectionViewModel(
        collectionRepository
    ) as T
}
