package com.ixtavan.ei.contact.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.contact.data.vo.DepartmentAndEmployeeResponse
import com.ixtavan.ei.contact.data.vo.DepartmentEmployeeRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @Description: 组织架构接口
 */
interface OrganizationApi {

    /** A department's sub-departments and its own employees ("" = the top). */
    @POST("ei-organization-logic/m/department/getDepartmentEmployee")
    fun getDepartmentEmployee(@Body request: DepartmentEmployeeRequest): Observable<HttpResponse<DepartmentAndEmployeeResponse>>

    /** The same, within the departments the current user may pick from as a whole. */
    @POST("ei-organization-logic/m/department/getControlledDepartmentEmployee")
    fun getControlledDepartmentEmployee(@Body request: DepartmentEmployeeRequest): Observable<HttpResponse<DepartmentAndEmployeeResponse>>

    /** The current user's frequent contacts. */
    @POST("ei-organization-logic/m/employee/getFrequenter")
    fun getFrequenter(): Observable<HttpResponse<List<Employee>>>
}
