/*
 * Repository contract for organisation data: a department's sub-departments and employees, the
 * same for controlled departments, and the frequent contacts.
 */
package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.contact.data.vo.DepartmentAndEmployeeResponse
import io.reactivex.Observable

interface IOrganizationRepository {
    fun getDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse>

    fun getControlledDepartmentEmployee(departmentNumber: String): Observable<DepartmentAndEmployeeResponse>

    fun getFrequenter(): Observable<List<Employee>>
}
