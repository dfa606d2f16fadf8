/*
 * Contract for loading one group result as an Observable.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.contact.data.vo.TeamResponseBean
import io.reactivex.Observable

interface IGroupRepository {
    fun getGroup(): Observable<TeamResponseBean>
}
