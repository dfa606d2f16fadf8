package com.ixtavan.ei.contact.data.vo

import com.google.gson.v.c_2

class DepartmentEmployeeRequest(
    @c_2("departmentNumber")
    @JvmField
    val departmentNumber: String
)
