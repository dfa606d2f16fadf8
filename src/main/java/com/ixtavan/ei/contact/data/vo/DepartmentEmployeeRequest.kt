/*
 * Holds one department number, written by Gson under the key departmentNumber.
 */
package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

class DepartmentEmployeeRequest(
    @SerializedName("departmentNumber")
    @JvmField
    val departmentNumber: String
)
