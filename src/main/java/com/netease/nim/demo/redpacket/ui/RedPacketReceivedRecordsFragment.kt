/*
 * Shows the received red-packet records tab with an inline adapter over a list kept in the
 * fragment. A summary request fills a text line with the money and two counts, and a records
 * request fills the first page of shares taken. The two requests run independently on the
 * activity-scoped view model, and their errors are only printed, leaving the summary hidden or the
 * list empty.
 */
package com.netease.nim.demo.redpacket.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.ei.message.data.vo.PagerBean
import com.ixtavan.ei.message.data.vo.ReceivedDetailsBean
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel

/**
 * The records tab of received red packets: the total received and the best-luck/slowest counts,
 * then one row per share taken.
 */
class RedPacketReceivedRecordsFragment : BaseFragment() {

    /**
     * The list the inline adapter reads from; it is replaced as a whole when the records arrive.
     */
    private val records = ArrayList<ReceivedDetailsBean>()

    override fun getLayout(): Int = R.layout.message_fragment_red_packet_records

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity(), InjectorUtils.getRedPacketRecordsViewModelFactory())
            .get(RedPacketRecordsViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.recordsRecyclerView)
        list.layoutManager = LinearLayoutManager(context)
        // Reuses the sent-record row layout for received rows, filling name, money and time.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.message_red_packet_pay_item, parent, false)) {}

            override fun getItemCount() = records.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = records[position]
                holder.itemView.findViewById<TextView>(R.id.red_packet_to_name).text =
                    if (bean.teamName.isEmpty()) bean.payName else bean.teamName
                // Prefixes the amount as received, e.g. money "8.88" shows as "+ 8.88".
                holder.itemView.findViewById<TextView>(R.id.red_packet_money).text = String.format("+ %s", bean.money)
                holder.itemView.findViewById<TextView>(R.id.red_packet_time).text =
                    TimeUtil.getRedPacketRecordTime(bean.drawTime.toLong())
            }
        }
        val summary = view.findViewById<TextView>(R.id.recordsSummaryText)
        viewModel.getGiftRecordExtra().ioToMain()
            .subscribe({
                // The summary stays hidden until the extras arrive, so a failed request shows no
                // summary line.
                summary.visibility = View.VISIBLE
                // The ouHuang and feiQiu counts are turned to strings to fill the string
                // resource's text slots, after the money.
                summary.text = getString(R.string.red_packet_received_summary, it.money, it.ouHuang.toString(), it.feiQiu.toString())
            }, { it.printStackTrace() }).addTo(mDisposable)
        // Only page 1 with 100 rows is requested; no further pages are loaded here.
        viewModel.getGiftRecord(GetRedPacketRecordsRequest(PagerBean(1, PAGE_SIZE))).ioToMain()
            .subscribe({
                // Clearing first makes a repeated delivery replace the list instead of adding to
                // it; notifyDataSetChanged then redraws every row.
                records.clear()
                records.addAll(it.details)
                list.adapter?.notifyDataSetChanged()
            }, { it.printStackTrace() }).addTo(mDisposable)
    }

    companion object {
        private const val PAGE_SIZE = 100

        @JvmStatic
        fun newInstance() = RedPacketReceivedRecordsFragment()
    }
}
