/*
 * Treats HR status string "I" or numeric status 0 as resigned. Every other value counts as not
 * resigned.
 */
package com.ixtavan.ei.common.utils

object ResignationUtils {

    fun isUserResignationByStatusStr(hrStatus: String): Boolean {
        return "I" == hrStatus
    }

    fun isUserResignationByStatusInt(status: Int): Boolean {
        return 0 == status
    }
}
