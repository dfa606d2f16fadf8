/*
 * Generic holder that pairs a socket Header with a protobuf message. Its toString prints the
 * message in protobuf text format, with non-ASCII characters left unescaped.
 */
package com.ixtavan.ei.common.socket

import com.google.protobuf.MessageOrBuilder
import com.google.protobuf.TextFormat

open class BaseResponseWrapper<T : MessageOrBuilder>(val header: Header, val response: T) {
    override fun toString(): String {
        return "header:$header, \nresponse=${TextFormat.printToUnicodeString(response)}"
    }
}
