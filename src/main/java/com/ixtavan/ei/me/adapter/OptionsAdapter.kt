/*
 * Shows a list of BalanceOptions in a RecyclerView, one me_options_item row per entry with its
 * name and description text. Callers replace the whole list through setData, which copies the
 * entries into the adapter's own list and redraws every row. Row taps go to whichever
 * OnItemClickListener was set last.
 */
package com.ixtavan.ei.me.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.data.vo.BalanceOptions
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.me.R

class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The adapter owns this list, and setData fills it by copying, so later changes to the
     * caller's list don't reach the rows until setData is called again.
     */
    private val optionsList: ArrayList<BalanceOptions> = arrayListOf()

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.me_options_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = optionsList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val options = optionsList[position]
        val local = options.optionsName
        val new = options.optionsDescription

        // TextUtils.isEmpty covers both null and "", and in either case the TextView keeps
        // whatever text it already had.
        if (!TextUtils.isEmpty(local)) {
            holder.itemView.findViewById<TextView>(R.id.optionsName).text = local
        }

        if (!TextUtils.isEmpty(new)) {
            holder.itemView.findViewById<TextView>(R.id.optionsDescription).text = new
        }

        // Taps do nothing until setOnItemClickListener has been called, and the position passed on
        // is the one captured when this row was bound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder.itemView, position)
        }
    }

    fun setData(optionsList: ArrayList<BalanceOptions>) {
        // Clearing first makes this a full replacement rather than an append, and
        // notifyDataSetChanged then rebinds all rows.
        this.optionsList.clear()
        this.optionsList.addAll(optionsList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
