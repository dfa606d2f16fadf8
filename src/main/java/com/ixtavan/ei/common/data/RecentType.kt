package com.ixtavan.ei.common.data

/** The kind of a conversation: one-to-one or team. */
enum class RecentType {
    P2P,
    Team
}
