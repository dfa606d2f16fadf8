/*
 * HttpResponse subclass that fixes its type argument to one TeamRobotItem.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.ei.common.http.HttpResponse

class TeamRobotResponse : HttpResponse<TeamRobotItem>()
