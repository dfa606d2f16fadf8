/*
 * Plain holder for one row of the remove-manager list; RemoveTeamManagerAdapter shows its name,
 * department and avatar.
 */
package com.netease.nim.uikit.business.team.adapter

data class DeleteTeamManagerDetailData(val account: String,
                                       val name: String,
                                       val avatar: String,
                                       val department: String)
