/*
 * Added and modified documents of a snapshot push; either may be null.
 */
package com.zenberix.live.infs.net.lightning.model

//快照：watch 建立时推送的全量数据
class Snapshot(val compressed: Compressed?) {
    class Compressed(
        val add: List<DocumentSnapshot>?,
        val modify: List<DocumentSnapshot>?
    )
}
