package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team

/**
 * One search over people, teams, service and system accounts.
 */
class UnifiedSearchResponseBean(
    @SerializedName("employeeResultDtoList") val employeeResultDtoList: List<Employee> = emptyList(),
    @SerializedName("teamResultDtoList") val teamResultDtoList: List<Team> = emptyList(),
    @SerializedName("queryServeManagerDtoList") val queryServeManagerDtoList: List<ServiceNumberBean> = emptyList(),
    @SerializedName("systemAccountResultDtos") val systemAccountResultDtos: List<SystemNumberBean> = emptyList()
) {
    /** Nothing found in any kind. */
    val isNoData: Boolean
        get() = employeeResultDtoList.isNullOrEmpty() && teamResultDtoList.isNullOrEmpty()
                && queryServeManagerDtoList.isNullOrEmpty() && systemAccountResultDtos.isNullOrEmpty()
}
