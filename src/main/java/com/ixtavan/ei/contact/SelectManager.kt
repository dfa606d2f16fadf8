package com.ixtavan.ei.contact

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.event.AddMemberToAVCallEvent
import com.ixtavan.ei.common.event.AddMemberToTeamSuccessEvent
import com.ixtavan.ei.common.event.CreateTeamEvent
import com.ixtavan.ei.common.event.SelectContactActivityFinishEvent
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.contact.data.repo.OrganizationRemoteRepository
import com.ixtavan.ei.contact.ui.adapter.ContactSelectedAdapter
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.netease.nim.demo.team.TeamCreateHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

/**
 * What the contact pickers have chosen, shared by all of them while one pick runs: people
 * (imCode → Employee, or → the department's name when picked with a whole department),
 * departments (number → Department), and the people who are in already (team members, call
 * members: shown grey, not counted). [submitButtonClick] hands the pick to the screen that asked
 * for it, by its route ("from").
 */
object SelectManager {

    private const val TAG = "SelectManager"

    @get:JvmName("selectPersonDataMap")
    val selectPersonData: LinkedHashMap<String, Any> = LinkedHashMap()

    @get:JvmName("selectOrganizationDataMap")
    val selectOrganizationData: LinkedHashMap<String, Department> = LinkedHashMap()

    @get:JvmName("existSelectPersonDataMap")
    val existSelectPersonData: LinkedHashMap<String, Employee> = LinkedHashMap()

    /** Whether picking a whole department still needs its confirmation. */
    @set:JvmName("assignFirstSelectOrganization")
    var isFirstSelectOrganization = true

    fun setFirstSelectOrganization(first: Boolean) {
        isFirstSelectOrganization = first
    }

    /** The people picked one by one. */
    fun getSelectPersonData(): LinkedHashMap<String, ModelType> {
        val result = LinkedHashMap<String, ModelType>()
        selectPersonData.forEach { (k, v) -> if (v is ModelType) result[k] = v }
        return result
    }

    fun getSelectOrganizationData(): LinkedHashMap<String, Department> = selectOrganizationData

    fun getExistSelectPersonData(): LinkedHashMap<String, Employee> = existSelectPersonData

    /** The staff of each department whose box fetched them (number → accounts, sub-departments' included). */
    val departmentStaff: HashMap<String, List<String>> = HashMap()

    /** The team that OK on any page adds the people to, from the first page's "select_team_id". */
    var teamId = ""

    /**
     * The people OK adds: those picked (one by one or with their department) and the staff of the
     * departments picked, each once, not the current user nor those in already. A department
     * picked without its staff fetched (none of its people are then picked with it) counts its employeeCount.
     */
    @get:JvmName("totalSelectCountValue")
    val totalSelectCount: Int
        get() {
            val people = LinkedHashSet(selectPersonData.keys)
            var unfetched = 0
            selectOrganizationData.values.forEach {
                val staff = departmentStaff[it.number]
                if (staff != null) people.addAll(staff) else unfetched += it.employeeCount
            }
            people.removeAll(existSelectPersonData.keys)
            people.remove(AuthManager.instance.currentUserInfo.imCode)
            return people.size + unfetched
        }

    fun getTotalSelectCount(): Int = totalSelectCount

    fun getSelectedUserID(): ArrayList<String> = ArrayList(selectPersonData.keys)

    fun addSelectPerson(employee: Employee) {
        if (employee.imCode.isNotEmpty()) selectPersonData[employee.imCode] = employee
    }

    fun removeSelectPerson(employee: Employee) {
        selectPersonData.remove(employee.imCode)
    }

    fun addSelectPerson(modelType: ModelType) {
        (modelType as? Employee)?.let { addSelectPerson(it) }
    }

    fun removeSelectPerson(modelType: ModelType) {
        (modelType as? Employee)?.let { removeSelectPerson(it) }
    }

    fun addSelectOrganization(department: Department) {
        selectOrganizationData[department.number] = department
    }

    fun removeSelectOrganization(department: Department) {
        selectOrganizationData.remove(department.number)
        selectPersonData.values.removeAll { it == department.name }
    }

    fun addSelectOrganization(modelType: ModelType) {
        (modelType as? Department)?.let { addSelectOrganization(it) }
    }

    fun removeSelectOrganization(modelType: ModelType) {
        (modelType as? Department)?.let { removeSelectOrganization(it) }
    }

    /** A department picked by its box: its people are in the person map under its name. */
    fun addSelectDepartment(department: Department) = addSelectOrganization(department)

    fun removeSelectDepartment(department: Department) = removeSelectOrganization(department)

    fun addExistSelectPerson(employee: Employee) {
        if (employee.imCode.isNotEmpty()) existSelectPersonData[employee.imCode] = employee
    }

    fun clear() {
        selectPersonData.clear()
        selectOrganizationData.clear()
        existSelectPersonData.clear()
        departmentStaff.clear()
        teamId = ""
    }

    /**
     * Redraws the strip of chosen people and departments, the entry into the chosen list ("2人,1个部门"),
     * and the "OK (n/max)" button, enabled once something is chosen.
     */
    @SuppressLint("SetTextI18n")
    fun refreshAlreadyRecycleData(
        activity: Activity, extraFrom: String, adapter: ContactSelectedAdapter, recyclerView: RecyclerView,
        lineView: View?, selectContentTextView: TextView?, arrowUpImageView: ImageView?, totalSelectCountTextView: TextView
    ) {
        adapter.clear()
        selectOrganizationData.values.forEach { adapter.addData(it) }
        getSelectPersonData().values.forEach { adapter.addData(it) }
        val empty = adapter.itemCount == 0
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        lineView?.visibility = if (empty) View.GONE else View.VISIBLE
        selectContentTextView?.visibility = if (empty) View.GONE else View.VISIBLE
        arrowUpImageView?.visibility = if (empty) View.GONE else View.VISIBLE
        val persons = getSelectPersonData().size
        val departments = selectOrganizationData.size
        selectContentTextView?.text = when {
            departments == 0 -> "${persons}人"
            persons == 0 -> "${departments}个部门"
            else -> "${persons}人,${departments}个部门"
        }
        totalSelectCountTextView.text = String.format(
            activity.getString(R.string.contact_select_sure), totalSelectCount, TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT
        )
        totalSelectCountTextView.isEnabled = !empty
        if (!empty) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Hands the chosen people (the departments' staff fetched first) to the screen behind the
     * route [extraFrom]: "/app/main" creates a team with them (and those in already),
     * "/message/advanced/team/member/list" adds them to the team, "/message/audio_video_call"
     * invites them into the call. Then the pickers close.
     */
    @SuppressLint("CheckResult")
    fun submitButtonClick(extraFrom: String, activity: Activity) {
        val departments = selectOrganizationData.values.toList()
        val picked = LinkedHashSet(selectPersonData.keys)
        Observable.fromIterable(departments)
            .concatMap { OrganizationRemoteRepository.instance.getAllDepartmentEmployee(it.number) }
            .toList()
            .toObservable()
            .ioToMain()
            .subscribe({ pages ->
                pages.forEach { page -> page.forEach { picked.add(it.imCode) } }
                picked.removeAll(existSelectPersonData.keys)
                picked.remove(AuthManager.instance.currentUserInfo.imCode)
                deliver(extraFrom, ArrayList(picked))
            }, {
                Blog.e(TAG, "submitButtonClick: ${it.message}")
                it.message.showToast()
            })
    }

    private fun deliver(extraFrom: String, accounts: ArrayList<String>) {
        Blog.d(TAG, "deliver from=$extraFrom accounts=$accounts")
        when (extraFrom) {
            "/message/advanced/team/member/list" -> {
                NIMClient.getService(TeamService::class.java).addMembers(teamId, accounts)
                    .setCallback(object : RequestCallbackWrapper<List<String>>() {
                        override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
                            if (code == ResponseCode.RES_SUCCESS.toInt()) {
                                EventBus.getDefault().post(AddMemberToTeamSuccessEvent())
                            } else {
                                Blog.e(TAG, "addMembers: code=$code ${exception?.message}")
                                exception?.message.showToast()
                            }
                        }
                    })
            }
            "/message/audio_video_call" -> EventBus.getDefault().post(AddMemberToAVCallEvent(accounts))
            else -> {
                val members = ArrayList(existSelectPersonData.keys)
                members.addAll(accounts)
                EventBus.getDefault().post(CreateTeamEvent(members))
            }
        }
        clear()
        EventBus.getDefault().post(SelectContactActivityFinishEvent())
    }
}
