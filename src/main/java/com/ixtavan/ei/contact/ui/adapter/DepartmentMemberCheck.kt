package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.data.repo.OrganizationRemoteRepository
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.showToast

/**
 * Fetches the people of [department] and hands [callBack] the accounts its box changes: when it is
 * not picked yet, those that can be picked and aren't in [selectedIds] (not the current user, not
 * those in already); when it is picked, those picked with it (not one by one, nor with another
 * department picked). [onBack] runs when the fetch fails.
 */
@SuppressLint("CheckResult")
internal fun checkMembersForGroup2(
    context: Context,
    department: Department,
    selectedIds: List<String>,
    extraFrom: String,
    callBack: CallBackBean,
    onBack: () -> Unit
) {
    OrganizationRemoteRepository.instance.getAllDepartmentEmployee(department.number).ioToMain().subscribe({ staff ->
        val me = AuthManager.instance.currentUserInfo.imCode
        val picked = SelectManager.selectOrganizationData.containsKey(department.number)
        SelectManager.departmentStaff[department.number] = staff.map { it.imCode }
        val accounts = ArrayList<String>()
        staff.forEach {
            if (picked) {
                val under = SelectManager.selectPersonData[it.imCode]
                if (under !is ModelType && (under == department.name || SelectManager.selectOrganizationData.values.none { d -> d.name == under })) accounts.add(it.imCode)
            } else if (it.imCode != me && !SelectManager.existSelectPersonData.containsKey(it.imCode) && it.imCode !in selectedIds) {
                accounts.add(it.imCode)
            }
        }
        callBack.onSelectFinish(accounts)
    }, {
        it.message.showToast()
        onBack()
    })
}

/** Marks the department as picked as a whole (its people are then in the person map). */
internal fun Department.setIsSelect(select: Boolean) {
    if (select) SelectManager.addSelectDepartment(this) else SelectManager.removeSelectDepartment(this)
}
