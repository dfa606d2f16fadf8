package com.ixtavan.ei.common.event

/**
 * @describe 显示EmptyView
 */
class ShowEmptyViewEvent
