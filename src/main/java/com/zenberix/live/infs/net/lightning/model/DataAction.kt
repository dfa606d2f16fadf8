/*
 * The three kinds of change a DocumentSnapshot's action can record.
 */
package com.zenberix.live.infs.net.lightning.model

//变更类型
enum class DataAction {
    ADD,
    MODIFY,
    REMOVE
}
