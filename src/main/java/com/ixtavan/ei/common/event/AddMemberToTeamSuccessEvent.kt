package com.ixtavan.ei.common.event

/*
 * @desc 邀请群成员成功事件
 */
class AddMemberToTeamSuccessEvent
