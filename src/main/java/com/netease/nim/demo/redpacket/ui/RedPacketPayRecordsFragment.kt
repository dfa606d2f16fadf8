/*
 * Shows the sent red-packet records tab. It takes the records view model from the activity, then
 * starts two independent requests, one for the header's total paid and count and one for the first
 * page of sent packets. Each result goes straight to the adapter on the main thread, so header and
 * list fill in whichever order the requests finish.
 */
package com.netease.nim.demo.redpacket.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.ei.message.data.vo.PagerBean
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.demo.redpacket.adapter.RedPacketPayRecordsAdapter
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel

/**
 * The records tab of sent red packets: the total paid and the number sent, then one row per packet.
 */
class RedPacketPayRecordsFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.message_fragment_red_packet_records

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this tab and the received tab share one view model instance.
        val viewModel = ViewModelProvider(requireActivity(), InjectorUtils.getRedPacketRecordsViewModelFactory())
            .get(RedPacketRecordsViewModel::class.java)
        val adapter = RedPacketPayRecordsAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.recordsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.getPaySumMoneyAndCount().ioToMain()
            .subscribe({
                adapter.setHeaderPayMoney(it.money)
                // The header setter takes a string, so the count is converted here.
                adapter.setHeaderPayCount(it.count.toString())
            }, { it.printStackTrace() }).addTo(mDisposable)
        // Asks only for page 1 with 100 rows; no later page is requested here, so older records
        // past the first 100 do not appear.
        viewModel.getPayGiftRecord(GetRedPacketRecordsRequest(PagerBean(1, PAGE_SIZE))).ioToMain()
            .subscribe({ adapter.addData(it.details) }, { it.printStackTrace() }).addTo(mDisposable)
    }

    companion object {
        private const val PAGE_SIZE = 100

        @JvmStatic
        fun newInstance() = RedPacketPayRecordsFragment()
    }
}
