/*
 * Exposes the collection repository to the UI layer. Add and list calls are forwarded unchanged.
 * Nothing here subscribes to the returned Observables, so the caller chooses threads and disposal.
 */
package com.ixtavan.ei.common.data.viewmodel

import com.ixtavan.ei.common.data.repo.ICollectionRepository
import com.ixtavan.ei.common.data.vo.CollectionAddRequest
import com.ixtavan.ei.common.data.vo.CollectionRemoveRequest
import com.ixtavan.ei.common.data.vo.CollectionResult
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.library.mvvm.BaseViewModel
import io.reactivex.Observable

class CollectionViewModel(private val collectionRepo: ICollectionRepository) : BaseViewModel() {

    fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>> {
        return collectionRepo.addCollection(bean)
    }

    fun getCollection(
        pageNum: String,
        pageSize: String
    ): Observable<CollectionResult> {
        return collectionRepo.getCollection(pageNum, pageSize)
    }

    /**
     * Takes one id, but the request holds a list, so the id is put in a one-element list; for
     * example, "42" becomes collectIds ["42"].
     */
    fun removeCollection(id: String): Observable<HttpResponse<Any>> {
        val list = arrayListOf<String>()
        list.add(id)
        return collectionRepo.removeCollection(
            CollectionRemoveRequest(
                list
            )
        )
    }

}
