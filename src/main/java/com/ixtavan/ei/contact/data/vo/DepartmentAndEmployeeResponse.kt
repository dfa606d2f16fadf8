/*
 * Carries the department and employee lists read from the JSON keys of the same names. @JvmField
 * exposes both to Java as plain fields.
 */
package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.google.gson.annotations.SerializedName

class DepartmentAndEmployeeResponse(@SerializedName("departments") @JvmField val departments: List<Department>,
                                         @SerializedName("employees") @JvmField val employees :List<Employee>){


    /**
     * Prints both lists using their own toString.
     */
    override fun toString(): String {
        return "DepartmentAndEmployeeResponse(departments=$departments, employees=$employees)"
    }
}
