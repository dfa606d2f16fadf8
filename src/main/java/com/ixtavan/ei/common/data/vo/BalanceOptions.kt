/*
 * Plain name and description pair; @Keep stops code shrinking from removing it.
 */
package com.ixtavan.ei.common.data.vo

import androidx.annotation.Keep

@Keep
class BalanceOptions(
          val optionsName: String,
          val optionsDescription: String
)
