package com.ixtavan.ei.contact.data.vo

import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.google.gson.v.c_2

class DepartmentAndEmployeeResponse(@c_2("departments") @JvmField val departments: List<Department>,
                                         @c_2("employees") @JvmField val employees :List<Employee>){


    /**
     * Prints both lists in full.
     */
    override fun toString(): String {
        return "DepartmentAndEmployeeResponse(departments=$departments, employees=$employees)"
    }
}
