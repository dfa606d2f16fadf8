package com.netease.nim.uikit.business.team.model

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.search.Employee

/** The answer of eiQuery/team/getTeamMemberList: the team's members that match the query word. */
class EmployeeSearchResponse : HttpResponse<List<Employee>>()
