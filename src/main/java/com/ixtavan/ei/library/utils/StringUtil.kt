/*
 * Blank text, either null or whitespace only, counts as empty.
 */
package com.ixtavan.ei.library.utils

object StringUtil {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty() || s.toString().trim().isEmpty()
}
