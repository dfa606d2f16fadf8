package com.netease.nim.uikit.business.team.adapter

import com.netease.nimlib.sdk.team.constant.TeamMemberType

/**
 * 可发言群成员model
 */
data class CanSpeakListData(val account: String,
                             val name: String,
                             val avatar: String,
                             val department: String,
                             val type: TeamMemberType)
