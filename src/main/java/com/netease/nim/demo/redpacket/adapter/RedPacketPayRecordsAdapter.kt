/*
 * Lists sent red packet records below a single header row that shows the total amount and the
 * total count. The header view is kept when it is inflated, and the two setters write into it
 * directly. Records are appended through addData and sit one position after their list index. The
 * setters work only after the header holder has been created, since the header view is lateinit.
 */
package com.netease.nim.demo.redpacket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.PayDetailsBean
import java.util.ArrayList

/**
 * 红包发送记录适配器
 */
class RedPacketPayRecordsAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type of the header row; only position 0 uses it.
     */
    private var typeHeader = 0
    private val typeNormal = 1
    private var payTotalMoney = ""
    private var payTotalCount = "0"
    /**
     * Assigned only in onCreateViewHolder for the header type; calling either setter before then
     * throws because this lateinit is not yet set.
     */
    private lateinit var headerView: View

    private var mData: MutableList<PayDetailsBean> = ArrayList()
    fun setHeaderPayMoney(payTotalMoney: String) {
        this.payTotalMoney = payTotalMoney
        refreshHeader()
    }

    fun setHeaderPayCount(allCount: String) {
        payTotalCount = allCount
        refreshHeader()
    }

    /**
     * Appends instead of replacing, so successive pages build up, and the whole list is redrawn.
     */
    fun addData(dataListNew: List<PayDetailsBean>) {
        mData.addAll(dataListNew)
        notifyDataSetChanged()
    }


    /**
     * Updates the one inflated header directly, because onBindViewHolder returns early for
     * position 0 and never fills it.
     */
    private fun refreshHeader() {
            headerView.findViewById<TextView>(R.id.tv_pay_total_money).text = payTotalMoney
            headerView.findViewById<TextView>(R.id.tv_pay_total_count).text =
                String.format("%s个", payTotalCount)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra slot is the header row.
        return mData.size +1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) typeHeader else typeNormal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            return
        }
        val bean: PayDetailsBean = mData.get(position-1)
        var payTo = ""
        // A giftFrom of 1 formats the team string with teamName, and 2 formats the p2p string with
        // payName; any other value leaves the label empty.
        if (bean.giftFrom.toInt() == 1) {
            payTo =
                String.format(
                    mContext.getString(R.string.message_red_packet_send_to_team),
                    bean.teamName
                )
        } else if (bean.giftFrom.toInt() == 2) {
            payTo =
                String.format(
                    mContext.getString(R.string.message_red_packet_send_to_p2p),
                    bean.payName
                )
        }
        val itemPayHolder = holder as ItemPayHolder
        itemPayHolder.toNameTextView.text = payTo

        itemPayHolder.moneyTextView.text = String.format("- %s", bean.giftMoney)
        itemPayHolder.timeTextView.text = TimeUtil.getRedPacketRecordTime(bean.payTime.toLong())
        // Because of the header offset, position mData.size is the last record; with 4 records at
        // positions 1 to 4, only position 4 shows the bottom line.
        if (position == mData.size) {
            itemPayHolder.bottomLine.visibility = View.VISIBLE
        } else {
            itemPayHolder.bottomLine.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeHeader) {
            // Kept so that refreshHeader can update the header later.
            headerView=  LayoutInflater.from(mContext)
                .inflate(R.layout.message_red_packet_pay_header, parent, false)
            return ItemPayHeaderHolder(headerView)
        }
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.message_red_packet_pay_item, parent, false)
        return ItemPayHolder(view)
    }

    inner class ItemPayHeaderHolder(headerView: View) : RecyclerView.ViewHolder(headerView)

    inner class ItemPayHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val toNameTextView: TextView = view.findViewById(R.id.red_packet_to_name)
        val moneyTextView: TextView = view.findViewById(R.id.red_packet_money)
        val timeTextView: TextView = view.findViewById(R.id.red_packet_time)
        var bottomLine :View = view.findViewById(R.id.bottom_line)

    }
}
