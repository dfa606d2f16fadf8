/*
 * Shows the user's balance transaction records as a paged list that grows when the user pulls up
 * at the bottom. onCreate sets up the list and the SmartRefreshLayout, then requests page 1
 * through the BalanceViewModel. Each load-more gesture compares the server-reported total in count
 * with the adapter's item count, and either fetches the page held in pageNum or marks the end of
 * data. Non-empty pages are appended and advance pageNum; an empty or failed first page shows the
 * empty-state group instead.
 */
package com.ixtavan.ei.me.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.data.viewmodel.BalanceViewModel
import com.ixtavan.ei.common.data.vo.BalanceDeal
import com.ixtavan.ei.common.data.vo.BalanceDealRecordRequest
import com.ixtavan.ei.common.data.vo.Pager
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.adapter.BalanceDealAdapter
import com.ixtavan.ei.me.utils.InjectorUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer

@Route(path = "/me/balance/deal")
class BalanceDealRecordActivity : BaseMvvmActivity<BalanceViewModel>() {

    companion object {
        const val TAG: String = "BalanceDealRecordActivity"
    }

    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives, so a
     * failed or empty request is asked for again with the same number.
     */
    private var pageNum: Int = 1

    private var pageSize: Int = 20

    private lateinit var balanceDealAdapter: BalanceDealAdapter

    /**
     * Total number of records reported by the last response, or 0 when the response gave none;
     * loadMore uses it to decide when the list is complete.
     */
    private var count: Int = 0

    override fun getLayout(): Int {
        return R.layout.me_activity_balance_deal_record
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getBalanceViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    override fun getTitle(context: Context): String {
        return getString(R.string.me_balance_deal_record)
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    private fun initView() {
        balanceDealAdapter = BalanceDealAdapter()
        val balanceDealRecyclerView = findViewById<RecyclerView>(R.id.balanceDealRecyclerView)
        balanceDealRecyclerView.adapter = balanceDealAdapter
        balanceDealRecyclerView.layoutManager = LinearLayoutManager(this)
        val balanceDealSRL = findViewById<SmartRefreshLayout>(R.id.balanceDealSRL)
        // Pull-down refresh is off, and load-more runs only on a manual pull-up; it is allowed
        // even when the content does not fill the screen, so a short list can still ask for more.
        balanceDealSRL.setEnableRefresh(false)
        balanceDealSRL.setEnableOverScrollDrag(true)
        balanceDealSRL.setDragRate(0.8f)
        balanceDealSRL.setReboundDuration(700)
        balanceDealSRL.setEnableAutoLoadMore(false)
        balanceDealSRL.setEnableLoadMore(true)
        balanceDealSRL.setEnableLoadMoreWhenContentNotFull(true)
        balanceDealSRL.setEnableOverScrollBounce(false)
        balanceDealSRL.setOnLoadMoreListener {
            Blog.d(TAG, "setOnLoadMoreListener")
            loadMore()
        }
    }

    private fun loadMore() {
        val itemCount: Int = balanceDealAdapter.itemCount
        Blog.d(TAG, "count:$count itemCount:$itemCount")
        // Example with count 45 and page size 20: after pages 1 and 2 the adapter holds 40 items,
        // so page 3 is fetched; once it holds 45, the check 45 <= 45 ends loading with no more
        // data.
        if (count <= balanceDealAdapter.itemCount) {
            noMoreData()
            return
        }
        Blog.d(TAG, "getBalanceDeal")
        getBalanceDeal()
    }

    private fun initData() {
        getBalanceDeal()
    }

    private fun getBalanceDeal() {
        getBalanceDeal(pageNum, pageSize)
    }

    private fun getBalanceDeal(pageNum: Int, pageSize: Int) {
        val pager = Pager(pageNum, pageSize)
        Blog.d(TAG, "pageNum:$pageNum pageSize:$pageSize")
        mViewModel.getBalanceDealRecord(BalanceDealRecordRequest(pager))
                .ioToMain()
                .ioToMain()
                .subscribe(Consumer {
                    Blog.d(TAG, "getBalanceDealRecordSuccess:${it}")
                    val dealList: List<BalanceDeal>? = it?.balanceDeal
                    count = it?.count ?: 0
                    if (dealList != null) {
                        if (dealList.isNotEmpty()) {
                            loadMoreFinish()
                            Blog.d(TAG, "dealList.isNotEmpty()")
                            // Increments the field, not the parameter of the same name, so the
                            // next getBalanceDeal() asks for the following page.
                            this.pageNum++
                            balanceDealAdapter.addData(dealList)
                        } else {
                            Blog.d(TAG, "dealList.isEmpty()")
                            // pageNum here is the parameter, meaning the page this request asked
                            // for.
                            if (pageNum == 1) {
                                Blog.d(TAG, "dealList.isEmpty() pageNum == 1")
                                findViewById<Group>(R.id.meBalanceNoDealGroup).visibility = View.VISIBLE
                            } else {
                                Blog.d(TAG, "dealList.isEmpty() pageNum != 1")
                                noMoreData()
                            }
                        }
                    }
                }, Consumer {
                    Blog.d(TAG, " printStackTrace")
                    if (pageNum == 1) {
                        Blog.d(TAG, " printStackTrace pageNum == 1")
                        findViewById<Group>(R.id.meBalanceNoDealGroup).visibility = View.VISIBLE
                    } else {
                        Blog.d(TAG, " printStackTrace pageNum != 1")
                        // Only stops the load-more footer; pageNum stays the same, so the next
                        // pull-up retries the same page.
                        loadMoreFinish()
                    }
                    it.printStackTrace()
                }).addTo(mDisposable)
    }

    private fun loadMoreFinish() {
        findViewById<SmartRefreshLayout>(R.id.balanceDealSRL).finishLoadMore()
    }

    private fun noMoreData() {
        findViewById<SmartRefreshLayout>(R.id.balanceDealSRL).finishLoadMoreWithNoMoreData()
    }

}
