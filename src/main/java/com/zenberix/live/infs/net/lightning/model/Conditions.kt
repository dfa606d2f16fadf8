package com.zenberix.live.infs.net.lightning.model

/**
 * Query and watch conditions of a collection: an empty first row of order or where means none.
 * Two Conditions are equal when limit, order and where hold the same values.
 */
class Conditions(
    val limit: Int = 0,
    order: Array<Array<String>> = arrayOf(arrayOf()),
    val where: Array<Array<String>> = arrayOf(arrayOf())
) : Condition() {
    val orderBy: Array<Array<String>> = order

    override fun equals(other: Any?) =
        this === other || (other is Conditions && limit == other.limit
                && orderBy.contentDeepEquals(other.orderBy) && where.contentDeepEquals(other.where))

    override fun hashCode(): Int {
        var result = limit
        result = 31 * result + orderBy.contentDeepHashCode()
        result = 31 * result + where.contentDeepHashCode()
        return result
    }
}
