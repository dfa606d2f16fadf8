/*
 * Reads the organisation tree from the app backend through OrganizationApi, which is created from
 * BackendService on first use. Each call wraps its argument in a request, composes ApiTransformer
 * and maps a missing data field to an empty response or list. getAllDepartmentEmployee builds on
 * getControlledDepartmentEmployee. It recurses into each sub-department one after another and
 * appends their people after the department's own. It then drops later repeats of an imCode, so
 * the first occurrence keeps its place.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.contact.data.api.OrganizationApi
import com.ixtavan.ei.contact.data.vo.DepartmentAndEmployeeResponse
import com.ixtavan.ei.contact.data.vo.DepartmentEmployeeRequest
import com.ixtavan.ei.library.http.BackendService
import io.reactivex.Observable

class OrganizationRemoteRepository : IOrganizationRepository {

    private val organizationApi: OrganizationApi by lazy {
        BackendService.instance.createService(OrganizationApi::class.java)
    }

    override fun getDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse> =
        organizationApi.getDepartmentEmployee(DepartmentEmployeeRequest(departmentNumber)).compose(ApiTransformer())
            .map { it.data ?: DepartmentAndEmployeeResponse(emptyList(), emptyList()) }

    /**
     * This is the call that getAllDepartmentEmployee recurses with, so a reply with no data gives
     * empty departments and people: that branch adds nobody and the walk stops there.
     */
    override fun getControlledDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse> =
        organizationApi.getControlledDepartmentEmployee(DepartmentEmployeeRequest(departmentNumber)).compose(ApiTransformer())
            .map { it.data ?: DepartmentAndEmployeeResponse(emptyList(), emptyList()) }

    /** Everyone in the department and in its sub-departments, each once. */
    fun getAllDepartmentEmployee(departmentNumber: String): Observable<List<Employee>> =
        getControlledDepartmentEmployee(departmentNumber).concatMap { page ->
            Observable.fromIterable(page.departments)
                .concatMap { getAllDepartmentEmployee(it.number) }
                .reduce(page.employees.toMutableList()) { all, sub -> all.apply { addAll(sub) } }
                .map { all -> all.distinctBy { it.imCode } }
                .toObservable()
        }

    override fun getFrequenter(): Observable<List<Employee>> =
        organizationApi.getFrequenter().compose(ApiTransformer()).map { it.data ?: emptyList() }

    companion object {
        val instance: OrganizationRemoteRepository by lazy { OrganizationRemoteRepository() }
    }
}
