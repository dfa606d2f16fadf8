package com.netease.nim.demo.session.vo

/** One member row of a read-receipt message's read or unread list. */
data class AckMsgDetailItem(val name: String, val avatarUrl: String?, val account: String)
