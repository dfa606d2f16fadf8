package com.zenberix.live.infs.net.lightning.model

/**
 * Base of the query conditions (limit, order by, where).
 */
open class Condition
