/*
 * Pairs a read-only string list with a read-only RecentType value.
 */
package com.ixtavan.ei.common.event

import com.ixtavan.ei.common.data.RecentType

class CreateConversationEvent(
    val list: List<String>,
    val type: RecentType
)
