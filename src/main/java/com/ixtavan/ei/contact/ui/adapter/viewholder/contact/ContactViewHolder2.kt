/*
 * Binds one employee row of a contact list, in either browse or search mode, and optionally as a
 * selectable row with a checkbox. The adapter calls refresh on each bind. It loads the avatar,
 * fills the name and subtitle lines from the employee record and from the current user's remark
 * map in AuthManager, shows medal icons through a horizontal MedalAdapter, and sets the row click.
 * Selection state is read from SelectManager's shared maps, and a toggle is reported to an
 * ItemCheckListener rather than written here. In browse mode a row click opens the person's home
 * page through SessionHelper.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder.contact

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.medal.MedalAdapter
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.RemarkPersonBean
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

/**
 * Views are looked up with findViewById on every bind. Only the medal list and the checkbox's
 * original background are captured once, at construction.
 */
class ContactViewHolder2 constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Created in init and attached to the medal list; refresh checks it for null before it feeds
     * it parsed medals.
     */
    var medalAdapter: MedalAdapter? = null
    private var medalRecyclerView: RecyclerView = itemView.findViewById(R.id.medalIconRecycler)
    /**
     * Saved before any bind so each refresh can restore it after an earlier employee in this
     * recycled row set a grey background.
     */
    private val defaultCheckBoxBackground =
        itemView.findViewById<CheckBox>(R.id.selectCheckBox).background

    /**
     * Sets up the medal list once per holder with a horizontal LinearLayoutManager, so a bind only
     * has to swap the data.
     */
    init {
        medalAdapter = MedalAdapter()
        with(medalRecyclerView) {
            adapter = medalAdapter
            val manager = LinearLayoutManager(context)
            manager.orientation = RecyclerView.HORIZONTAL
            layoutManager = manager

        }
    }

    /**
     * Switches between the search-signature layout (signature text plus its icon) and the position
     * line. After each call exactly one of the two is visible.
     */
    private fun showSignature(signature: Boolean) {
        if (signature) {
            itemView.findViewById<TextView>(R.id.searchSignatureTextView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.searchNoticeImageView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.positionTextView).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.searchSignatureTextView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.searchNoticeImageView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.positionTextView).visibility = View.VISIBLE
        }
    }

    /**
     * Reads bean as an Employee, so callers must pass only Employee instances. Browse mode
     * (isSearch false) and search mode fill the texts differently, and the select block and click
     * listener apply in both modes. Visibilities are set on each path because the holder is
     * recycled across rows.
     */
    @SuppressLint("GlideUsage")
    fun refresh(
        context: Context,
        bean: ModelType,
        isSearch: Boolean,
        isShowSelect: Boolean,
        itemCheckListener: ItemCheckListener?,
    ) {
        val selectEmployee = bean as Employee
        // Hidden first; only a non-empty signature in browse mode turns it back on.
        itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE

        // Fall back to the full avatar when no thumbnail is available
        val url = if (selectEmployee.avatarThumb.isNullOrEmpty()) {
            selectEmployee.avatar
        } else {
            selectEmployee.avatarThumb
        }
        // Glide is started with itemView, and loading into the same image view replaces a load
        // that an earlier bind of this holder started.
        Glide.with(itemView)
            .load(url)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))

        if (!isSearch) {
            // A remark name the current user set for this person, looked up by displayNumber, wins
            // over the real name. An entry with an empty remark falls back to the name.
            val remarkPerson: RemarkPersonBean? =
                AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
            if (remarkPerson != null && remarkPerson.remarkName.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    remarkPerson.remarkName
            } else {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    StringUtils.searchResultHtmlShow("", selectEmployee.name, "")
            }
            // When a signature is present, the name line is shortened to leave room. A name longer
            // than 10 characters keeps its first 7 plus "...", so a 12-character name becomes 10
            // characters, and a name of exactly 10 is left as it is.
            if (!TextUtils.isEmpty(selectEmployee.signature)) {
                itemView.findViewById<TextView>(R.id.signatureTextView).text =
                    selectEmployee.signature
                itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.VISIBLE
                if (itemView.findViewById<TextView>(R.id.groupShowNameTextView).text.length > 10) {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        itemView.findViewById<TextView>(R.id.groupShowNameTextView).text.subSequence(
                            0, 7).toString() + "..."
                }
            } else {
                // noticeImageView was already hidden at the top of refresh, so this branch only
                // hides the signature text.
                itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
            }

            // The subtitle is the department path alone, or the path and position joined by "-".
            // For example, "Sales/North" and "Lead" give "Sales/North-Lead".
            itemView.findViewById<TextView>(R.id.positionTextView).text = if (selectEmployee.position.isEmpty()) {
                selectEmployee.departmentPathName
            } else {
                selectEmployee.departmentPathName + "-" + selectEmployee.position
            }

            val medalIcons : List<Int>? = selectEmployee.medals

            // Reset to hidden on every bind so a recycled row never shows the previous employee's
            // medals. It is shown only when parsing yields at least one medal.
            medalRecyclerView.visibility = View.GONE

            if (medalIcons != null && medalIcons.isNotEmpty() && medalAdapter != null) {
                val iconTypes = RockUtils.parseMedalIconType(medalIcons) as MutableList<Medal>
                if (iconTypes.size > 0) {
                    medalRecyclerView.visibility = View.VISIBLE
                    medalAdapter!!.setData(iconTypes)
                }
            }
        }

        // searchField says which field matched the query. The branches for 0 to 4 each decide what
        // goes on the name line and the subtitle; other values leave those texts as they were
        // before this block.
        if (isSearch) {
            itemView.findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE

            // For a remark match, the highlighted remarkName comes from the search result itself,
            // not from AuthManager's map.
            if (selectEmployee.searchField == 0) {
                Blog.d("gm", "搜索备注")
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    StringUtils.searchResultHtmlShow("", selectEmployee.remarkName, "")
                itemView.findViewById<TextView>(R.id.positionTextView).text = selectEmployee.departmentPathName

                showSignature(false)
            }

            // For a name match where a remark is set, the remark stays on the name line and the
            // matched real name moves to the subtitle with a label prefix, so the matched text
            // stays visible.
            if (selectEmployee.searchField == 1) {
                Blog.d("gm", "搜索姓名")
                val remarkPerson: RemarkPersonBean? =
                    AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                if (remarkPerson != null && remarkPerson.remarkName.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        remarkPerson.remarkName
                    itemView.findViewById<TextView>(R.id.positionTextView).text =
                        StringUtils.searchResultHtmlShow("姓名:", selectEmployee.name, "")
                    showSignature(false)
                } else {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        StringUtils.searchResultHtmlShow("", selectEmployee.name, "")
                    itemView.findViewById<TextView>(R.id.positionTextView).text = selectEmployee.departmentPathName

                    showSignature(false)
                }
            }

            // A domain match always shows the domain under a label prefix; only the name line
            // depends on whether a remark exists.
            if (selectEmployee.searchField == 2) {
                Blog.d("gm", "搜索域账号")
                val remarkPerson: RemarkPersonBean? =
                    AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                if (remarkPerson != null && remarkPerson.remarkName.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        remarkPerson.remarkName
                    itemView.findViewById<TextView>(R.id.positionTextView).text =
                        StringUtils.searchResultHtmlShow("邮箱:", selectEmployee.domain, "")
                    showSignature(false)
                } else {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                    itemView.findViewById<TextView>(R.id.positionTextView).text =
                        StringUtils.searchResultHtmlShow("邮箱:", selectEmployee.domain, "")

                    showSignature(false)
                }
            }

            // Same pattern as the domain branch, with displayNumber as the highlighted subtitle.
            if (selectEmployee.searchField == 3) {
                Blog.d("gm", "搜索工号")
                val remarkPerson: RemarkPersonBean? =
                    AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                if (remarkPerson != null && remarkPerson.remarkName.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        remarkPerson.remarkName
                    itemView.findViewById<TextView>(R.id.positionTextView).text =
                        StringUtils.searchResultHtmlShow("工号:", selectEmployee.displayNumber, "")

                    showSignature(false)
                } else {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                    itemView.findViewById<TextView>(R.id.positionTextView).text =
                        StringUtils.searchResultHtmlShow("工号:", selectEmployee.displayNumber, "")
                    showSignature(false)
                }
            }

            // The only branch that calls showSignature(true), which swaps the position line for
            // the highlighted signature.
            if (selectEmployee.searchField == 4) {
                Blog.d("gm", "搜索签名")
                val remarkPerson: RemarkPersonBean? =
                    AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                if (remarkPerson != null && remarkPerson.remarkName.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                        remarkPerson.remarkName
                    itemView.findViewById<TextView>(R.id.searchSignatureTextView).text =
                        StringUtils.searchResultHtmlShow("", selectEmployee.signature, "")
                    showSignature(true)
                } else {
                    itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                    itemView.findViewById<TextView>(R.id.searchSignatureTextView).text =
                        StringUtils.searchResultHtmlShow("", selectEmployee.signature, "")

                    showSignature(true)
                }
            }

            // The resignation marker is updated only in search mode.
            if (UserInfoHelper.isUserResignationByHrStatus(selectEmployee.hrStatus)) {
                itemView.findViewById<TextView>(R.id.hrStatusTextView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.hrStatusTextView).visibility = View.GONE
            }
        }
        // The checked state mirrors SelectManager.selectPersonData keyed by imCode, so it survives
        // recycling as long as that map is kept current.
        if (isShowSelect) {
            if (SelectManager.selectPersonData.containsKey(selectEmployee.imCode)) {
                itemView.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true
            } else {
                itemView.findViewById<CheckBox>(R.id.selectCheckBox).isChecked = false
            }
            itemView.findViewById<CheckBox>(R.id.selectCheckBox).visibility = View.VISIBLE
            // The default background is restored first. The two checks below may then replace it
            // with the grey drawable, for the current user or for people selected earlier.
            itemView.findViewById<CheckBox>(R.id.selectCheckBox).background = defaultCheckBoxBackground
            if (selectEmployee.imCode == AuthManager.getInstance().currentUserInfo.imCode) {
                itemView.findViewById<CheckBox>(R.id.selectCheckBox)
                    .setBackgroundResource(R.drawable.contact_check_box_grey)
            }
            if (SelectManager.existSelectPersonData.containsKey(selectEmployee.imCode)) {
                itemView.findViewById<CheckBox>(R.id.selectCheckBox)
                    .setBackgroundResource(R.drawable.contact_check_box_grey)
            }

        } else {
            itemView.findViewById<CheckBox>(R.id.selectCheckBox).visibility = View.GONE
        }

        // The listener captures this bind's employee and flags, and the next bind sets a new
        // listener in its place.
        itemView.setOnClickListener {
            // The current user and earlier selections are shown grey and return here before any
            // toggle, so their checkbox is never flipped or reported.
            if (isShowSelect) {
                if (selectEmployee.imCode == AuthManager.getInstance().currentUserInfo.imCode) {
                    return@setOnClickListener
                }
                if (SelectManager.existSelectPersonData.containsKey(selectEmployee.imCode)) {
                    return@setOnClickListener
                }
                // The checkbox is flipped here and its new state passed on. The listener receives
                // the checkbox, that state, the employee and null as the last argument.
                itemView.findViewById<CheckBox>(R.id.selectCheckBox).isChecked =
                    !itemView.findViewById<CheckBox>(R.id.selectCheckBox).isChecked
                itemCheckListener?.onCheckChange(
                    itemView.findViewById(R.id.selectCheckBox),
                    itemView.findViewById<CheckBox>(R.id.selectCheckBox).isChecked,
                    selectEmployee,
                    null
                )
            } else {
                // Outside select mode, the row gets the pressed background and the person's home
                // page is opened by imCode.
                itemView.background =
                    context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
                SessionHelper.startHomePage(context, selectEmployee.imCode)
            }
        }
    }
}
