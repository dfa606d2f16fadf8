package com.ixtavan.ei.common.event

/*
 * @className PointOrNotEvent
 * @describe 修改路学习任务的点赞状态
 */
class PointOrNotEvent(
    val pointOrNot: Boolean,
    val teamId: String,
    val pointMessageServerId: Long,
    val pointMessageClientId: String
)
