/*
 * Open base class giving each item a mutable groupID that subclasses can override.
 */
package com.netease.nim.uikit.business.search.data

open class GroupItem(
    open var groupID: String
)
