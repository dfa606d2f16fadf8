package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.data.repo.OrganizationRemoteRepository
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.showToast

/**
 * Fetches the people of [department] that can be picked (not the current user, not those in
 * already) and hands their accounts to [callBack]; [onBack] runs when the fetch fails.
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
        val accounts = ArrayList<String>()
        staff.forEach {
            if (it.imCode != me && !SelectManager.existSelectPersonData.containsKey(it.imCode)) accounts.add(it.imCode)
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
