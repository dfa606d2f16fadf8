/*
 * Toggles one department row between selected and unselected, treating membership of its number in
 * SelectManager.selectOrganizationData as the current state. Each branch repaints the row's two
 * icons and then reports the new state through the adapter's itemCheckListener, passing the
 * checkbox view, the checked flag, null and the department. This listener never writes the map
 * itself, so the map only changes through whatever handles that callback. The shared
 * isFirstSelectOrganization flag puts a confirmation dialog in front of the selecting path.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager

// Toggles a department's selection; the very first selection asks for confirmation first.
internal class SelectOrganizationClickListener(private val adapter: TeamSelectContactOrganizationTypeAdapter, private val selectDepartment: Department, private val holder: RecyclerView.ViewHolder):View.OnClickListener{

    override fun onClick(v: View) {
        // A department found in the map counts as already selected, so this click unchecks it and
        // restores the clickable arrow icon.
        if (SelectManager.selectOrganizationData.containsKey(selectDepartment.number)) {
            holder.itemView.findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_can_click)
            holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox).setImageResource(R.drawable.common_check_box_normal)
            // The safe call means that when no listener is set, only the icons change and the
            // selection state is not reported.
            adapter.itemCheckListener?.onCheckChange(
                holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox),
                false,
                null,
                selectDepartment
            )
        } else {
            // While the flag is true, nothing is repainted or reported until the dialog's click
            // callback runs.
            if (SelectManager.isFirstSelectOrganization) {
                DialogUtils.showAlertDialog(
                    adapter.context,
                    View.OnClickListener {
                        // The flag is cleared only inside this callback, so until it runs, every
                        // selecting click shows the dialog again.
                        SelectManager.isFirstSelectOrganization = false
                        holder.itemView.findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_unable_click)
                        holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox).setImageResource(R.drawable.common_check_box_selected)
                        adapter.itemCheckListener?.onCheckChange(
                            holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox),
                            true,
                            null,
                            selectDepartment
                        )
                    },
                    adapter.context.getString(R.string.contact_select_department_hint),
                    true
                )
            } else {
                // This is the same repaint and report as the confirmed path, without asking first.
                holder.itemView.findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_unable_click)
                holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox).setImageResource(R.drawable.common_check_box_selected)
                adapter.itemCheckListener?.onCheckChange(
                    holder.itemView.findViewById<ImageView>(R.id.selectOrganizationCheckBox),
                    true,
                    null,
                    selectDepartment
                )
            }
        }
    }
}
