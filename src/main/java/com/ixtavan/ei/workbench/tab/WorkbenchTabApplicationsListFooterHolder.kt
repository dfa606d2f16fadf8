/*
 * Wraps the blank spacer view that the list adapter uses as its footer.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class WorkbenchTabApplicationsListFooterHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView){
}
