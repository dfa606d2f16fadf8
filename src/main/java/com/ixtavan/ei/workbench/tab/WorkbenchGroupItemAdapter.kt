/*
 * Supplies the grid cells for one application group, each showing an item's name and its avatar
 * image. The items are copied into the adapter's own list when it is built, and getView fills a
 * recycled or newly inflated cell from that list.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ixtavan.ei.workbench.R
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class WorkbenchGroupItemAdapter(private val context: Context, list: ArrayList<WorkbenchApplicationList.Item>) : BaseAdapter() {
    /**
     * Because it is a separate ArrayList, later changes to the caller's list do not reach the
     * adapter.
     */
    internal var list = ArrayList<WorkbenchApplicationList.Item>()
    private val requestOptions: RequestOptions
    init {
        this.list.addAll(list)
        // Built once and reused for every cell: images are center-cropped, and the default icon is
        // shown while loading and on failure.
        requestOptions = RequestOptions().centerCrop().placeholder(R.drawable.workbench_ic_default).error(R.drawable.workbench_ic_default)
    }
    override fun getCount(): Int {
        return list.size
    }
    override fun getItem(position: Int): Any {
        return list[position]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    { 
        // Reuses convertView when the widget hands one back, so both fields are reset on every
        // call.
        return (convertView?:LayoutInflater.from(context).inflate(R.layout.workbench_tab_group_item, parent,false)).apply{
            findViewById<TextView>(R.id.workbench_tag_group_item_textview).text=list[position].name
        findViewById<ImageView>(R.id.workbench_tag_group_item_icon).apply {
            Glide.with(this@WorkbenchGroupItemAdapter.context).load(list[position].avatar).apply(requestOptions).into(this)
                }
        }
    }
}
