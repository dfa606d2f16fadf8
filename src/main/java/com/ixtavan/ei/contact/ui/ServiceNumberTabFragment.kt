/*
 * Shows one of two code lists in the same RecyclerView, chosen by a fragment argument:
 * TYPE_SERVICE_CODE (1) or TYPE_SYSTEM_CODE (2). onViewCreated first runs initData, which reads
 * the type, creates only the matching adapter and starts a load, then runs initView, which adds
 * the watermark background and a touch listener that hides the keyboard. refreshData subscribes to
 * the matching CodeTabViewModel stream and adds the subscription to mDisposable. onResume calls
 * refreshData again, so the list reloads each time the fragment resumes.
 */
package com.ixtavan.ei.contact.ui

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.WaterMarkUtil
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.ServiceNumberAdapter
import com.ixtavan.ei.contact.ui.adapter.SystemNumberAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.CodeTabViewModel
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceNumberTabFragment : BaseMvvmFragment<CodeTabViewModel>() {

    private lateinit var systemNumberAdapter: SystemNumberAdapter
    private lateinit var serviceNumberAdapter: ServiceNumberAdapter

    /**
     * Only one of the two lateinit adapters is ever created, chosen by this value, and refreshData
     * touches only that one, so the branches in both methods must stay in step.
     */
    private var mCodeType = TYPE_SERVICE_CODE

    companion object {
        private const val TYPE_KEY = "group_type"

        const val TYPE_SYSTEM_CODE = 2
        const val TYPE_SERVICE_CODE = 1

        @JvmStatic
        fun newInstance(codeType: Int): ServiceNumberTabFragment {
            return ServiceNumberTabFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE_KEY, codeType)
                }
            }
        }
    }

    private fun initData() {
        // Bundle.getInt returns 0 for a missing key, and 0 takes the system branch. Only null
        // arguments fall back to TYPE_SERVICE_CODE.
        mCodeType = arguments?.getInt(TYPE_KEY) ?: TYPE_SERVICE_CODE
        Blog.d("ServiceNumberTabFragment", "mCodeType:$mCodeType")
        if (mCodeType == TYPE_SERVICE_CODE) {
            serviceNumberAdapter = ServiceNumberAdapter(requireContext())
            // view!! holds because initData is only called from onViewCreated, after the view
            // exists.
            view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)?.run {
                layoutManager = LinearLayoutManager(requireContext())
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)
                ?.run { adapter = serviceNumberAdapter }
        } else {
            systemNumberAdapter = SystemNumberAdapter(requireContext())
            view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)?.run {
                layoutManager = LinearLayoutManager(requireContext())
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)
                ?.run { adapter = systemNumberAdapter }
        }
        // On first display this load is followed by another one from onResume, because
        // onViewCreated runs before onResume.
        refreshData()
    }

    private fun initView() {
        if (context != null) {
            WaterMarkUtil.setWaterMarkBg(
                view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)
            )
        }

        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get clicks.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewOften)
            .setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // 列表被触摸的时候判断如果是搜索页面就把键盘收起来
                    (activity as? ServiceNumberActivity)?.run {
                        // 收起键盘
                        KeyBoardUtil.closeKeyBord(getSearchEditView(), requireContext())
                    }
                    return false
                }
            })
    }

    private fun refreshData() {
        if (mCodeType == TYPE_SERVICE_CODE) {
            // subscribeOn(Schedulers.io()) runs the request off the main thread, and
            // observeOn(mainThread) delivers the result there so the adapter is updated on the UI
            // thread.
            mViewModel.getServiceCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        serviceNumberAdapter.setData(it)
                        serviceNumberAdapter.notifyDataSetChanged()
                    }, {
                        // Errors go to showToast, which only prints the stack trace, so the
                        // adapter keeps whatever data it had.
                        showToast(it)
                    }
                )
                .addTo(mDisposable)
        } else {
            mViewModel.getSystemCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        systemNumberAdapter.setData(it)
                        systemNumberAdapter.notifyDataSetChanged()
                    }, {
                        showToast(it)
                    }
                )
                .addTo(mDisposable)
        }
    }

    private fun showToast(it: Throwable) {
        it.printStackTrace()
    }

    override fun getLayout(): Int {
        return R.layout.contact_fragment_group_tab
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // Supplies the factory from InjectorUtils for this fragment's CodeTabViewModel.
        return InjectorUtils.getServiceModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the fragment reloads the current code list.
        refreshData()
    }
}
