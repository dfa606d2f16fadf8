/*
 * Binds each string of the given list to one row and forwards row taps to a single listener set by
 * the caller. Each row gets its click handler when it is created, and binding only fills the text
 * and hides the divider of the final row.
 */
package com.netease.nim.uikit.business.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.message.R

class ReportAdapter(private val data: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = data[position]
        (holder as ViewHolder).messageReportContent.text = content
        // With the seven reasons, the row at position 6 is the last and loses its divider line.
        if (position == itemCount - 1) {
            holder.viewLine.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(container.context).inflate(R.layout.message_report_item, container, false)
        val holder = ViewHolder(view)
        // adapterPosition is read when the tap happens, not when the row is created, so a recycled
        // view reports the row it now shows; taps before a listener is set are dropped.
        view.setOnClickListener { onItemClickListener?.onItemClick(view, holder.adapterPosition) }
        return holder
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val messageReportContent: TextView = view.findViewById(R.id.messageReportContent)

        val viewLine: View = view.findViewById(R.id.viewLine)
    }
}
