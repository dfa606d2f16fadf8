/*
 * HttpResponse subclass that fixes its type argument to List<TeamRobotListItem>.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.ei.common.http.HttpResponse

class TeamRobotListResponse : HttpResponse<List<TeamRobotListItem>>()
