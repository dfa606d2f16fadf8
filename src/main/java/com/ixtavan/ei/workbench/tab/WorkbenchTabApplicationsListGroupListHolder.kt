/*
 * Holds a four-column grid of one group's applications inside the workbench list. The grid is
 * configured once when the holder is created and gets a new adapter on each bind.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.library.widget.VerticalGridView
import com.ixtavan.ei.workbench.R
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList

import java.util.ArrayList

/*
二级分组应用列表视图持有
 */
class WorkbenchTabApplicationsListGroupListHolder(
  private val context: Context,
  view: View,
  onItemClickListener: AdapterView.OnItemClickListener
) : RecyclerView.ViewHolder(view) {
  private val TAG = WorkbenchTabApplicationsListGroupListHolder::class.java.simpleName
  private val gridView = view.findViewById<VerticalGridView>(R.id.workbencjh_tab_group_list_gridview)

  /**
   * Runs once per holder, so the click listener passed to the constructor serves every list later
   * bound to this grid.
   */
  init {
    gridView.run {
      // 列数
      numColumns = 4
      // 居中显示
      gravity = Gravity.CENTER
      isVerticalScrollBarEnabled = false
      overScrollMode = View.OVER_SCROLL_NEVER
      isVerticalFadingEdgeEnabled = false
      // 设置点击事件
      this.onItemClickListener = onItemClickListener
    }
  }


  fun refresh(list: ArrayList<WorkbenchApplicationList.Item>) {
    // Builds a fresh adapter on every refresh instead of updating the old one, so a recycled
    // holder shows only the latest group's items.
    gridView.adapter = WorkbenchGroupItemAdapter(context = context, list = list)
  }
}
