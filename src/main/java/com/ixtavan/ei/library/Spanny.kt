/*
 * Builds styled text by appending pieces, where each piece's spans cover only that piece.
 */
package com.ixtavan.ei.library

import android.text.SpannableStringBuilder
import android.text.Spanned

/** A SpannableStringBuilder that appends text with spans in one call. */
class Spanny() : SpannableStringBuilder() {

    constructor(text: CharSequence, vararg spans: Any) : this() {
        append(text, *spans)
    }

    fun append(text: CharSequence?, vararg spans: Any): Spanny {
        val value = text ?: ""
        val start = length
        super.append(value)
        // SPAN_EXCLUSIVE_EXCLUSIVE stops these spans from growing over later appends; for example,
        // appending two characters after three spans 3 to 5.
        for (span in spans) setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
