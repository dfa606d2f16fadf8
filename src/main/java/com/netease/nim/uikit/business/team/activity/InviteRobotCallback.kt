/*
 * Lets a caller ask for a robot, identified by its IM code, to be invited.
 */
package com.netease.nim.uikit.business.team.activity

interface InviteRobotCallback {

    fun inviteRobot(robotImCode: String)
}
