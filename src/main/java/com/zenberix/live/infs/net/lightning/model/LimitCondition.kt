/*
 * A condition limiting how many results come back; build copies it with the same limit.
 */
package com.zenberix.live.infs.net.lightning.model

//返回结果数量条件
data class LimitCondition(var limit: Int = 0): Condition() {
    fun build() = LimitCondition(limit)
}
