/*
 * Backs a grid for managing collected emoticons. Position 0 is an add cell, and every later
 * position shows the list entry at that same index. Each cell is a square a quarter of the screen
 * wide. The emoticonManagerEnum mode decides whether selection markers show; in manager mode, an
 * entry's place in the caller-owned selectList, matched by id, appears as its 1-based selection
 * number. Changing the mode redraws every cell, but edits to selectList show only after the caller
 * triggers a rebind.
 */
package com.netease.nim.uikit.business.session.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem
import com.ixtavan.ei.message.widget.imageView.RoundCornerImageView
import com.bumptech.glide.Glide
import java.util.LinkedList
import kotlin.math.min

class CustomEmoticonManagerAdapter(
    private val context: Context,
    private val list: List<CollectionEmoticonItem>,
    private val selectList: LinkedList<String>
) : RecyclerView.Adapter<CustomEmoticonManagerAdapter.AddItemViewHolder>() {

    enum class CustomEmoticonManagerEnum(private var ID: Int) {
        NORMAL(0),
        MANAGER(1);

        fun getID(): Int {
            return ID
        }

        fun setID(ID: Int) {
            this.ID = ID
        }
    }

    /**
     * Upper bound for the icon side: 64dp converted to pixels.
     */
    private val defaultItemWidth = ScreenUtil.dip2px(64f)
    /**
     * Cell side: a quarter of the display width in pixels, which gives four square cells per row.
     */
    private val borderWidth = ScreenUtil.getDisplayWidth()/4
    /**
     * Cell side minus 14dp on each side. For example, a 1080 px screen gives a 270 cell; if dip2px
     * scales by density 3, that leaves 270 - 84 = 186.
     */
    private val itemWidth = borderWidth - ScreenUtil.dip2px(14f) * 2

    /**
     * These ids feed getItemViewType and onCreateViewHolder, which only tell the cells apart while
     * ADD and ICON differ. setID changes the id for every user of the constant.
     */
    enum class ViewType(private var ID: Int) {
        ADD(0),
        ICON(1);

        fun getID(): Int {
            return ID
        }

        fun setID(ID: Int) {
            this.ID = ID
        }
    }

    /**
     * Setting the mode calls notifyDataSetChanged, so every bound cell switches its selection
     * markers at once.
     */
    var emoticonManagerEnum: CustomEmoticonManagerEnum = CustomEmoticonManagerEnum.NORMAL
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    inner class ItemViewHolder(layoutRes: Int) :
        AddItemViewHolder(layoutRes) {
        val avatarImageView = itemView.findViewById<RoundCornerImageView>(R.id.contact_select_area_image)

        val selectLayout = itemView.findViewById<RelativeLayout>(R.id.selectLayout)
        val selectNormalView = itemView.findViewById<ImageView>(R.id.selectNormalView)
        val selectedView = itemView.findViewById<TextView>(R.id.selectedView)
        val coverView = itemView.findViewById<View>(R.id.cover_view)


    }

    /**
     * Normal mode hides the whole selection layer. In manager mode, -1 from indexOf shows the
     * empty marker; otherwise the cell shows index + 1 with the cover on, so the third id in
     * selectList shows 3.
     */
    private fun updateCheckBoxStatus(holder: ItemViewHolder, item: CollectionEmoticonItem) {
        if (isNormalMode()) {
            holder.selectLayout.visibility = View.GONE
            holder.coverView.visibility = View.GONE
        } else {
            holder.selectLayout.visibility = View.VISIBLE
            val index = selectList.indexOf(item.id)

            if (index == -1) {
                holder.selectNormalView.visibility = View.VISIBLE
                holder.selectedView.visibility = View.GONE
                // The text is cleared because holders are reused and may still carry another
                // item's number.
                holder.selectedView.text = null
                holder.coverView.visibility = View.GONE
            } else {
                holder.selectNormalView.visibility = View.GONE
                holder.selectedView.visibility = View.VISIBLE
                holder.selectedView.text = "${index + 1}"
                holder.coverView.visibility = View.VISIBLE
            }

        }
    }

    /**
     * The count includes position 0, so the add cell takes the slot of list[0] and that entry is
     * never drawn as an icon.
     */
    override fun getItemCount(): Int {
        return list.size
    }


    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ViewType.ADD.getID()
        } else {
            ViewType.ICON.getID()
        }
    }

    open inner class AddItemViewHolder(layoutRes: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes, null)) {
        val rootView = itemView.findViewById<RelativeLayout>(R.id.item_root)
    }

    override fun onBindViewHolder(holder: AddItemViewHolder, position: Int) {

        // Holders of both types are resized to the square cell on every bind.
        val layoutParams = holder.rootView.layoutParams
        layoutParams.height = borderWidth
        layoutParams.width = borderWidth
        holder.rootView.layoutParams = layoutParams

        if (getItemViewType(position) == ViewType.ICON.getID()) {
            val item: CollectionEmoticonItem? = list[position]
            // The cast holds because onCreateViewHolder builds an ItemViewHolder for every ICON
            // view type.
            holder as ItemViewHolder

            if (item != null) {
                updateCheckBoxStatus(holder, item)
            }
            // The icon side is the smaller of 64dp and the padded cell width. With the 186 and 192
            // pixel values above, icons come out at 186.
            val maxWidth = min(defaultItemWidth, itemWidth)

            val layoutParams = holder.avatarImageView.layoutParams
            layoutParams.width = maxWidth
            layoutParams.height = maxWidth
            holder.avatarImageView.layoutParams = layoutParams
            Glide.with(context).asBitmap()
                .apply(GlideUtils.getImageLoadErrorRequestOptions())
                .load(item?.url)
                .into(holder.avatarImageView)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddItemViewHolder {
        return if (viewType == ViewType.ICON.getID()) {
            ItemViewHolder(R.layout.nim_message_collect_manager_item_icon)
        } else {
            AddItemViewHolder(R.layout.nim_message_collect_manager_item_add)
        }

    }

    fun isNormalMode() = emoticonManagerEnum == CustomEmoticonManagerEnum.NORMAL

}
