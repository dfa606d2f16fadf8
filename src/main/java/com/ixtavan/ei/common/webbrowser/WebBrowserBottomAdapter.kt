/*
 * Shows bottom bar entries in a RecyclerView, each row an icon loaded with Glide and a caption.
 * Callers append entries with addData and may register a click listener. Each bound row sends its
 * clicks, with the row view and its position, to that listener if one is set.
 */
package com.ixtavan.ei.common.webbrowser

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.R
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.bumptech.glide.Glide

 class WebBrowserBottomAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    private var webBrowserBottomItemList: ArrayList<WebBrowserBottomItem> = ArrayList()

    /**
     * Appends rather than replaces. Passing the same list twice shows every entry twice. Every row
     * is then redrawn.
     */
    fun addData(webBrowserBottomItemList: List<WebBrowserBottomItem>) {
        this.webBrowserBottomItemList.addAll(webBrowserBottomItemList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.webBrowserBottomItemList.size
    }

    @SuppressLint("GlideUsage")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Skips a position past the end of the list. Such a row keeps whatever it showed before.
        if(position>=webBrowserBottomItemList.size){
            return
        }
        val webBrowserBottomItem = webBrowserBottomItemList[position]
        val viewHolder = holder as ViewHolder

        // itemIcon is an Int, so Glide treats it as a resource id.
        Glide.with(viewHolder.bottomItemIcon.context)
            .load(webBrowserBottomItem.itemIcon)
            .into(viewHolder.bottomItemIcon)

        viewHolder.bottomItemIconDescription.text = webBrowserBottomItem.itemName
        holder.itemView.setOnClickListener {
            // Uses the position captured at bind time. The listener field is read at click time,
            // so a listener set after binding still receives the click.
            onItemClickListener?.onItemClick(holder.itemView, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.common_web_browser_bottom_item, parent, false
            )
        return ViewHolder(view)
    }

    /**
     * Looks up both child views once per inflated row so that binding does not search again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val bottomItemIcon: ImageView
        val bottomItemIconDescription: TextView

        init {
            bottomItemIcon = v.findViewById(R.id.bottomItemIcon)
            bottomItemIconDescription = v.findViewById(R.id.bottomItemIconDescription)
        }

    }

     fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
