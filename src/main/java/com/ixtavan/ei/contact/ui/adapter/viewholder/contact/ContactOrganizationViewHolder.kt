/*
 * Binds a department row in the contact list. refresh casts the item to Department, shows its name
 * and hides the selection check box. It also sets a click listener that opens OrganizationActivity
 * for that department.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder.contact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.OrganizationActivity

class ContactOrganizationViewHolder(val context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: ModelType, isSelected: Boolean, isMultiSelect: Boolean) {
        bean as Department
        // The listener is replaced on every bind, so it captures the current bean rather than one
        // from an earlier row that used this recycled holder.
        itemView.setOnClickListener {
            itemView.background = context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
            val bundle = Bundle()
            // The department is passed as a Parcelable under key "data" in the Bundle given to
            // OrganizationActivity.getIntent, and Intent(...) copies the intent it returns.
            bundle.putParcelable("data", bean)
            context.startActivity(Intent(OrganizationActivity.getIntent(context, bundle)))
        }
        itemView.findViewById<TextView>(R.id.organizationNameTextView).text = bean.name
        // Hidden on every bind, whatever isSelected and isMultiSelect are.
        itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox).visibility = View.GONE
    }
}
