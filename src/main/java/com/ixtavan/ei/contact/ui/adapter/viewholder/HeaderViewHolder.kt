/*
 * Wraps one RecyclerView item view unchanged, with no extra fields or binding.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
}
