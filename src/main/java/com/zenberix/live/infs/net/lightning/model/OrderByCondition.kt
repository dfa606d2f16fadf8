/*
 * A sort condition on a key, descending unless another option is given.
 */
package com.zenberix.live.infs.net.lightning.model

data class OrderByCondition(
        var key: String? = null,
        var option: OrderByOption = OrderByOption.DESC
): Condition()  {
        /**
         * This is a member extension, so it can only be called while an OrderByCondition is the
         * receiver in scope, e.g. with(cond) { "score".ASC() }.
         */
        fun String.ASC(): OrderByCondition =
                OrderByCondition(this, OrderByOption.ASC)
}
