/*
 * Shows the contacts currently selected in SelectManager as a list the user can uncheck, and
 * writes each uncheck or re-check back to SelectManager. The launcher must pass a non-empty "from"
 * router, because onCreate checks it before initView builds the load-more layout, the count title
 * and the adapter. supplyDataForAdapter flattens the selected organizations and persons into one
 * list, with a SelectHintBean header before each group. itemCheckListener applies every toggle to
 * the shared selection, reformats the count title and redraws the adapter.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.data.vo.SelectHintBean
import com.ixtavan.ei.contact.ui.adapter.ContactSelectCancelAdapter
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.demo.team.TeamCreateHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SelectContactCancelActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun getIntent(context: Context, router: String): Intent {
            return Intent(context, SelectContactCancelActivity::class.java).apply {
                putExtra("from", router)
            }
        }
    }

    /**
     * Read from the intent in onCreate before initView runs, then handed to the adapter, so it is
     * always assigned by the time the adapter is built.
     */
    private lateinit var extraFrom: String
    private lateinit var adapter: ContactSelectCancelAdapter

    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.cancelSRL).run {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDragRate(0.8f)
            setReboundDuration(700)
            setEnableHeaderTranslationContent(false)
            setEnableFooterTranslationContent(false)
        }
        findViewById<TextView>(R.id.rightTextView).setOnClickListener {
            finish()
        }

        // The title shows the current total against TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT
        // through the contact_select_already format; itemCheckListener repeats the same formatting
        // after each toggle so the title stays in step.
        findViewById<TextView>(R.id.middleTextView).text =
            String.format(
                resources.getString(R.string.contact_select_already),
                SelectManager.totalSelectCount,
                TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT
            )

        // The listener is attached before setData, so the first toggle on any row already reaches
        // SelectManager.
        adapter = ContactSelectCancelAdapter(this, extraFrom)
        adapter.itemCheckListener = itemCheckListener
        findViewById<RecyclerView>(R.id.cancelRecyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter

            adapter.setData(supplyDataForAdapter())
        }
    }

    /**
     * 提供HeaderView需要头部信息
     */
    private fun supplyDataForAdapter(): List<ModelType> {
        val list = mutableListOf<ModelType>()
        // The order is header 0, organizations, header 1, persons; a group with no entries gets no
        // header. For example, two departments and no persons give [SelectHintBean(0), d1, d2],
        // and an empty selection gives an empty list.
        if (SelectManager.selectOrganizationData.size > 0) {
            list.add(SelectHintBean(0))
            list.addAll(SelectManager.selectOrganizationData.values)
        }
        if (SelectManager.getSelectPersonData().isNotEmpty()) {
            list.add(SelectHintBean(1))
            list.addAll(SelectManager.getSelectPersonData().values)
        }

        return list
    }

    private val itemCheckListener = object : ItemCheckListener {
        override fun onCheckChange(
            v: View,
            isSelect: Boolean,
            employee: Employee?,
            department: Department?
        ) {
            // employee and department are each handled when non-null, so one event can update a
            // person, a department, both, or neither.
            employee?.run {
                // 选择与取消
                if (isSelect) {
                    SelectManager.addSelectPerson(this)
                } else {
                    SelectManager.removeSelectPerson(this)
                }
            }
            department?.run {
                // 选择与取消
                if (isSelect) {
                    SelectManager.addSelectOrganization(this)
                } else {
                    SelectManager.removeSelectOrganization(this)
                }
            }

            findViewById<TextView>(R.id.middleTextView).text =
                String.format(
                    resources.getString(R.string.contact_select_already),
                    SelectManager.totalSelectCount,
                    TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT
                )
            // While any organization is still selected, the adapter keeps its current list, so
            // unchecked rows stay visible and can be checked again. Once the last organization is
            // removed, the list is rebuilt from SelectManager, which drops the organization header
            // and any unchecked persons.
            if (SelectManager.selectOrganizationData.size == 0) {
                adapter.setData(supplyDataForAdapter())
            }
            // This runs after every toggle, rebuilt or not, so the rows redraw their check state
            // from SelectManager.
            adapter.notifyDataSetChanged()

        }
    }

    override fun getLayout(): Int {
        return R.layout.contact_activity_team_chat_select_cancel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // orEmpty turns a missing intent or extra into an empty string, which the check below
        // rejects. In that case the activity logs, finishes and returns before initView, so
        // adapter is never initialised.
        extraFrom = intent?.getStringExtra("from").orEmpty()
        if (TextUtils.isEmpty(extraFrom)) {
            Blog.e("SelectContactCancelActivity", "extraFrom is empty!")
            this@SelectContactCancelActivity.finish()
            return
        }

        initView()
    }
}
