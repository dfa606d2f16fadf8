/*
 * Lists saved signature strings with a delete icon on each row, backed by the
 * SignatureHistoryHelper singleton. A delete tap removes that entry from the helper, reloads the
 * adapter from the helper's full list, and posts SignatureHistoryRemoveToZeroEvent on the default
 * EventBus once nothing is left. setData has to run before the RecyclerView asks for the item
 * count, because signatureList is lateinit.
 */
package com.ixtavan.ei.me.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.event.SignatureHistoryRemoveToZeroEvent
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.SignatureHistoryHelper

import org.greenrobot.eventbus.EventBus

class SignatureHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SignatureHistoryViewHolder(v: View) : RecyclerView.ViewHolder(v)

    private lateinit var signatureList: ArrayList<String>

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.me_signature_history_item, parent, false)
        return SignatureHistoryViewHolder(v)
    }

    override fun getItemCount() = signatureList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.signatureValue).text = signatureList[position]

        holder.itemView.findViewById<ImageView>(R.id.signatureDelete).setOnClickListener {
            // adapterPosition is read when the tap happens, not taken from the bound position, so
            // earlier removals don't change which entry gets deleted. NO_POSITION or an index past
            // the end ignores the tap.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION || pos >= signatureList.size) return@setOnClickListener
            // Removal goes by string value, so the helper decides what happens when the same
            // signature appears more than once.
            SignatureHistoryHelper.getInstance().remove(signatureList[pos])
            val all = SignatureHistoryHelper.getInstance().all
            setData(all)
            if (all.isEmpty()) {
                //没有签名历史记录
                Blog.d("Robin", "没有历史签名了")
                EventBus.getDefault().post(SignatureHistoryRemoveToZeroEvent())
            }
            // Needed because setData does not notify when the reloaded list is empty.
            notifyDataSetChanged()
        }
    }

    fun setData(signatures: List<String>) {
        // Every call builds a fresh ArrayList, and an empty input leaves an empty list without
        // notifying observers.
        if (signatures.isNotEmpty()) {
            signatureList = ArrayList()
            signatureList.clear()
            signatureList.addAll(signatures)
            notifyDataSetChanged()
        } else {
            signatureList = ArrayList()
        }
    }
}
