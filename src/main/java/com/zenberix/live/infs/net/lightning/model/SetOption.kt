package com.zenberix.live.infs.net.lightning.model

/**
 * How put writes a document: MERGE keeps the fields it does not name, OVERWRITE replaces it.
 */
enum class SetOption {
    MERGE,
    OVERWRITE
}
