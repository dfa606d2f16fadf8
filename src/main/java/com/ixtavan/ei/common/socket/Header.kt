/*
 * Socket response header. isSuccessful holds only when code is exactly "0", so a Header built from
 * defaults reports failure.
 */
package com.ixtavan.ei.common.socket

data class Header(val code: String = "", val msg: String = "", val requestId: String = "", val cmd: String = "") {
    fun isSuccessful(): Boolean = this.code == "0"
}
