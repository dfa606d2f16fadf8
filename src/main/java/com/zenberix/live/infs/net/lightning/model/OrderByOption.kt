/*
 * Sort directions; OrderByCondition defaults to DESC.
 */
package com.zenberix.live.infs.net.lightning.model

enum class OrderByOption {
    ASC,
    DESC
}
