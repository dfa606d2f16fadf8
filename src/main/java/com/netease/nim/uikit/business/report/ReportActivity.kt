/*
 * Shows a fixed list of report reasons in a RecyclerView and closes after a tap. The activity
 * builds the list, hands it to ReportAdapter and registers a click listener, while the base class
 * supplies the title text, the layout and a back button in the title bar. onCreate runs initView
 * only after the base setup is done.
 */
package com.netease.nim.uikit.business.report

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.message.R

@Route(path = "/message/report")
class ReportActivity : BaseActivity() {

    /**
     * Builds a new list of seven reason labels on each call, and the adapter's row positions
     * follow this order.
     */
    private fun getReportContent() = arrayListOf<String>().also { list ->
        list.add("色情")
        list.add("违法、违禁品")
        list.add("赌博、政治谣言")
        list.add("恐怖血腥")
        list.add("群成员存在赌博行为")
        list.add("群成员传播谣言信息")
        list.add("其他违规行为")
    }

    override fun getTitle(context: Context): String {
        return getString(R.string.message_report)
    }

    override fun getLayout() = R.layout.activity_report

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    private fun initView() {
        val adapter = ReportAdapter(getReportContent())
        val recyclerView = findViewById<RecyclerView>(R.id.messageReportRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Every row leads here with the same result: without a connection a failure toast
                // appears and the screen stays open, otherwise a success toast is shown and the
                // activity finishes.
                if (!NetUtil.isConnected()) {
                    showToast(R.string.common_connect_fail)
                    return
                }
                ToastUtils.showSuccessImageToast(this@ReportActivity, getString(R.string.message_report_finish))
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}
