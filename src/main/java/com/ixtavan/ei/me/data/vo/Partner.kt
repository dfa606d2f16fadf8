/*
 * Holds an Int named drawable; @Keep stops code shrinking from removing or renaming the class.
 */
package com.ixtavan.ei.me.data.vo

import androidx.annotation.Keep

@Keep
class Partner(val drawable: Int)
