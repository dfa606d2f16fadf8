package com.ixtavan.ei.common.event

/**
 * @describe 快捷评语的增删
 */
class QuickCommentAddOrDelEvent(
    val uuid: String,
    val data: String
)
