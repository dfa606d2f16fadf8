package com.ixtavan.ei.contact.data.repo

import com.ixtavan.ei.common.search.Employee
import g.c.i_2

interface IFrequenterRepository {
    /**
     * Returns the frequenter employees as one list in an i_2.
     */
    fun getFrequenter(): i_2<List<Employee>>
}
