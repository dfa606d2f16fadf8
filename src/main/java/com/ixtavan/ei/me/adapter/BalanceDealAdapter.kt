/*
 * Shows balance transactions in a RecyclerView with a single row type, ItemViewHolder. addData
 * appends rows and redraws the whole list. onBindViewHolder fills the time from the parsed
 * transactionTime, then passes transactionType to setDealMoneyText for the signed amount and its
 * color, and to setRedPacketFromText for the description line. Withdrawals and sent red packets
 * use the reduce-money format in one color, while received and overtime red packets use the
 * add-money format in another.
 */
package com.ixtavan.ei.me.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.vo.BalanceDeal
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.me.R

class BalanceDealAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var balanceDealList = mutableListOf<BalanceDeal>()
    /**
     * Appends without clearing or checking for duplicates, so calling it twice with the same list
     * shows every deal twice; notifyDataSetChanged rebinds all visible rows.
     */
    fun addData(balanceDealsList: List<BalanceDeal>) {
        balanceDealList.addAll(balanceDealsList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return balanceDealList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Returns without binding when the position is past the end of the list, leaving the row's
        // views as they were.
        if (position >= balanceDealList.size) {
            return
        }
        var balanceDeal = balanceDealList.get(position)

        val userName = balanceDeal.name
        val putName = balanceDeal.teamName
        val dealTime = balanceDeal.transactionTime
        val dealMoney = balanceDeal.money
        val dealType = balanceDeal.transactionType
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        val itemHolder = holder as ItemViewHolder
        // The time is written only when transactionTime is non-empty and its parse result differs
        // from ParseUtil.DEFAULT_LONG_VALUE; otherwise the time view is not written and keeps
        // whatever a recycled row last held.
        if (!TextUtils.isEmpty(dealTime)) {
            val time = ParseUtil.strParseToLong(dealTime)
            if (ParseUtil.DEFAULT_LONG_VALUE != time) {
                itemHolder.redPacketTime.text = TimeUtil.getRedPacketRecordTime(time)
            }
        }
        setDealMoneyText(dealType, itemHolder, dealMoney)
        setRedPacketFromText(dealType, itemHolder, userName, putName)
    }

    private fun setDealMoneyText(dealType: Int, itemHolder: ItemViewHolder, dealMoney: String?) {
        // Transaction types outside both groups reach the empty else branch, which leaves the
        // amount text and color untouched.
        when (dealType) {
            Constant.TRANSACTION_TYPE_WITHDRAW, Constant.TRANSACTION_TYPE_SEND_TEAM_RED_PACKET, Constant.TRANSACTION_TYPE_SEND_P2P_RED_PACKET -> {
                itemHolder.dealMoney.text = String.format(
                    itemHolder.dealMoney.context.getString(R.string.me_balance_reduce_money),
                    dealMoney
                )
                itemHolder.dealMoney.setTextColor(
                    ContextCompat.getColor(
                        itemHolder.dealMoney.context,
                        R.color.color_202237
                    )
                )
            }

            // Overtime types are grouped with receipts, so they get the add-money format and the
            // same color as received red packets.
            Constant.TRANSACTION_TYPE_RECEIVED_TEAM_RED_PACKET, Constant.TRANSACTION_TYPE_RECEIVED_P2P_RED_PACKET, Constant.TRANSACTION_TYPE_TEAM_RED_PACKET_OVERTIME, Constant.TRANSACTION_TYPE_P2P_RED_PACKET_OVERTIME -> {
                itemHolder.dealMoney.text = String.format(
                    itemHolder.dealMoney.context
                        .getString(R.string.me_balance_add_money), dealMoney
                )
                itemHolder.dealMoney.setTextColor(
                    ContextCompat
                        .getColor(itemHolder.dealMoney.context, R.color.color_F34A37)
                )
            }

            else -> {

            }
        }


    }

    private fun setRedPacketFromText(
        dealType: Int,
        itemHolder: ItemViewHolder,
        userName: String?,
        putName: String?
    ) {
        // All seven strings are loaded on every bind, though only the one matching dealType is
        // used.
        val redPacketFrom = itemHolder.itemView.context.resources.getString(R.string.me_balance_withdraw)
        var redPacketFromTips = ""
        val redPacketFromSend = itemHolder.itemView.context.resources.getString(R.string.me_send_team_red_packet)
        val redPacketFromReceive = itemHolder.itemView.context.resources.getString(R.string.me_receive_team_red_packet)
        val redPacketP2PSend = itemHolder.itemView.context.resources.getString(R.string.me_send_p2p_red_packet)
        val redPacketP2PReceive = itemHolder.itemView.context.resources.getString(R.string.me_receive_p2p_red_packet)
        val redPacketTeamSend = itemHolder.itemView.context.resources.getString(R.string.me_team_red_packet_refund)
        val redPacketP2PSendRefund = itemHolder.itemView.context.resources.getString(R.string.me_p2p_red_packet_refund)
        when (dealType) {
            Constant.TRANSACTION_TYPE_WITHDRAW -> {
                redPacketFromTips = redPacketFrom
            }

            // Needs both names, with putName as the first format argument and userName as the
            // second. For example, putName "A" with an empty userName leaves the tip empty, so the
            // row shows no description.
            Constant.TRANSACTION_TYPE_RECEIVED_TEAM_RED_PACKET -> {
                if (!TextUtils.isEmpty(putName) && !TextUtils.isEmpty(userName)) {
                    redPacketFromTips = String.format(redPacketFromReceive, putName, userName)
                }
            }

            Constant.TRANSACTION_TYPE_SEND_TEAM_RED_PACKET -> {
                if (!TextUtils.isEmpty(putName)) {
                    redPacketFromTips = String.format(redPacketFromSend, putName)
                }
            }

            // The personal send, receive and refund lines use userName only, while team send and
            // team refund use putName only.
            Constant.TRANSACTION_TYPE_RECEIVED_P2P_RED_PACKET -> {
                if (!TextUtils.isEmpty(userName)) {
                    redPacketFromTips = String.format(redPacketP2PReceive, userName)
                }
            }

            Constant.TRANSACTION_TYPE_SEND_P2P_RED_PACKET -> {
                if (!TextUtils.isEmpty(userName)) {
                    redPacketFromTips = String.format(redPacketP2PSend, userName)
                }
            }

            Constant.TRANSACTION_TYPE_TEAM_RED_PACKET_OVERTIME -> {
                if (!TextUtils.isEmpty(putName)) {
                    redPacketFromTips = String.format(redPacketTeamSend, putName)
                }
            }

            Constant.TRANSACTION_TYPE_P2P_RED_PACKET_OVERTIME -> {
                if (!TextUtils.isEmpty(userName)) {
                    redPacketFromTips = String.format(redPacketP2PSendRefund, userName)
                }
            }

            else -> {
                redPacketFromTips = ""
            }
        }
        // An empty line clears the view, so a recycled row shows no previous text.
        if (!TextUtils.isEmpty(redPacketFromTips)) {
            itemHolder.redPacketFrom.text = redPacketFromTips
        } else {
            itemHolder.redPacketFrom.text = ""
        }
        
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.me_balance_deal_record_item, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Each lookup uses !!, so inflating a layout that lacks one of these ids throws
         * NullPointerException when the holder is created.
         */
        val redPacketTime = v.findViewById<TextView>(R.id.redPacketTime)!!
        val dealMoney = v.findViewById<TextView>(R.id.dealMoney)!!
        val redPacketFrom = v.findViewById<TextView>(R.id.redPacketFrom)!!
    }
}
