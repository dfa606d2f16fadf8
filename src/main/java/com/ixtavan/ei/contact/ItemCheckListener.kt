/*
 * Callback for a view's checked state change, carrying a possibly null employee or department.
 */
package com.ixtavan.ei.contact

import android.view.View

import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee

interface ItemCheckListener {
    fun onCheckChange(view: View, isCheck: Boolean, employee: Employee?, department: Department?)
}
