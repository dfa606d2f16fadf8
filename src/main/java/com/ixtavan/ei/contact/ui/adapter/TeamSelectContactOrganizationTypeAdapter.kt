/*
 * Backs a RecyclerView that lists departments, people and divider rows for browsing or picking
 * contacts, using the ModelType list passed to setData. getItemViewType maps each entry to a row
 * kind, onCreateViewHolder inflates a matching layout, and onBindViewHolder fills it, branching on
 * the isSearch and isShowSelect flags given at construction. Selection state is not kept in the
 * rows: every bind and click reads and writes the SelectManager maps for selected departments,
 * selected people and already-existing people, and itemCheckListener is told of each toggle.
 * Department rows open a sub-organization screen or, through checkMembersForGroup2, select or
 * clear a whole department's members; person rows toggle a checkbox or open a home page.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.common.medal.MedalAdapter
import com.ixtavan.ei.common.search.ConstantUtil
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.ui.OrganizationActivity
import com.ixtavan.ei.contact.ui.SelectContactOrganizationActivity
import com.ixtavan.ei.contact.ui.adapter.viewholder.DividerViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.OrganizationViewHolder
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.impl.NimUIKitImpl

/**
 * isSearch switches person rows between search-result binding and normal binding, and isShowSelect
 * turns the checkboxes and selection clicks on. extraFrom is compared with the
 * "/contact/select/conversation" route and passed on to the next screens.
 * teamChatRecordVisibleTips is used only when building the SelectContactOrganizationActivity
 * intent.
 */
class TeamSelectContactOrganizationTypeAdapter(private val isSearch:Boolean ,private val isShowSelect:Boolean
                                               , val context: Activity, private val extraFrom : String
                                               , private val teamChatRecordVisibleTips: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row; getItemCount, getItemViewType and both bind branches index into
     * it by adapter position, so it must only change through setData.
     */
    private var mDepartment:ArrayList<ModelType>  = ArrayList()
    /**
     * Called after a whole department is toggled (employee argument null) and after a single
     * person row is toggled (department argument null).
     */
    var itemCheckListener: ItemCheckListener? = null
    override fun getItemCount(): Int {
        return mDepartment.size
    }

    /**
     * Any entry whose model type is not organization, person or middle divider gets
     * ITEM_VIEW_TYPE_INVAILD, which onCreateViewHolder inflates with the contact layout and
     * onBindViewHolder leaves unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION -> {
                //组织
                ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION
            }
            mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_PERSON -> {
                //个人
                ConstantUtil.ITEM_VIEW_TYPE_PERSON
            }
            mDepartment[position].getModelType() == ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER -> {//分割线
                ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER
            }
            else -> {
                ConstantUtil.ITEM_VIEW_TYPE_INVAILD
            }
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // Each branch casts the entry to the class its type implies (Department or Employee), so
        // an entry reporting one model type must be an instance of the matching class or the cast
        // throws.
        when (getItemViewType(position)) {
            ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION -> {
                val selectDepartment = mDepartment[position] as Department
                holder.itemView.run {


                    // Opens OrganizationActivity for this department. When isShowSelect is true, a
                    // second click listener set further down on the same itemView replaces this
                    // one.
                    setOnClickListener {
                        // 去子组织页面
                        // 更新背景
                        background = this@TeamSelectContactOrganizationTypeAdapter.context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)

                        //点击组织
                        val bundle = Bundle()
                        // The Department is passed as a Parcelable under the "data" key, and
                        // OrganizationActivity.getIntent builds the intent from that bundle.
                        bundle.putParcelable("data", selectDepartment )
                        this@TeamSelectContactOrganizationTypeAdapter.context.startActivity ( Intent(OrganizationActivity.getIntent(this@TeamSelectContactOrganizationTypeAdapter.context, bundle) ) )

                    }
                    findViewById<TextView>(R.id.organizationNameTextView).text = selectDepartment.name

                    // In select mode the department checkbox is drawn from
                    // SelectManager.selectOrganizationData, keyed by the department number, rather
                    // than from the Department object.
                    if (isShowSelect){
                        findViewById<ImageView>(R.id.selectOrganizationCheckBox).apply {
                            visibility = View.VISIBLE
                        }
                        // A selected department gets the selected box and the unable-click arrow
                        // icon, which matches the later row listener that ignores clicks on
                        // selected departments.
                        if (SelectManager.selectOrganizationData.containsKey(selectDepartment.number)) {
                            findViewById<ImageView>(R.id.selectOrganizationCheckBox).setImageResource(R.drawable.common_check_box_selected)

                            findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_unable_click)
                        } else {
                            findViewById<ImageView>(R.id.selectOrganizationCheckBox).setImageResource(R.drawable.common_check_box_normal)

                            findViewById<ImageView>(R.id.iconBackImageView).setImageResource(R.drawable.contact_icon_can_click)

                        }
                        //选择框点击：勾选或取消整个部门
                        findViewById<ImageView>(R.id.selectOrganizationCheckBox).apply {
                            setOnClickListener {


                                // The callback acts only when the result is an ArrayList that is
                                // non-empty, or when the department is already selected, so an
                                // empty list can still clear a selected department but never
                                // selects an unselected one. onBack only redraws this row.
                                checkMembersForGroup2(
                                    context,
                                    selectDepartment,
                                    SelectManager.getSelectedUserID(),
                                    extraFrom,
                                    CallBackBean(onSelectFinish = {
                                        if (it is ArrayList<*> && (it.isNotEmpty() || SelectManager.selectOrganizationData.containsKey(selectDepartment.number))){
                                            // The previous state comes from the checkbox drawable,
                                            // not from SelectManager; the bind step sets that
                                            // drawable from selectOrganizationData, so the two
                                            // agree after each bind. If the box shows selected,
                                            // the department is removed and each returned ID is
                                            // dropped from selectPersonData.
                                            if (findViewById<ImageView>(R.id.selectOrganizationCheckBox).getDrawable().constantState?.equals(context.resources.getDrawable(R.drawable.common_check_box_selected).getConstantState()) == true){

                                                //上一状态为选中
                                                selectDepartment.setIsSelect(false)
                                                SelectManager.removeSelectDepartment(selectDepartment)
                                                it.forEach {
                                                    SelectManager.selectPersonData.remove(it as String)
                                                }

                                            } else {
                                                //上一状态为不选中
                                                selectDepartment.setIsSelect(true)
                                                // Selecting maps every returned ID to the department
                                                // name in selectPersonData; for example, IDs "a" and
                                                // "b" under a department named "Sales" add a→Sales
                                                // and b→Sales.
                                                SelectManager.addSelectDepartment(selectDepartment)
                                                it.forEach {
                                                    SelectManager.selectPersonData[it as String] = selectDepartment.name
                                                }
                                            }
                                            // Rebinding this row redraws the checkbox and arrow
                                            // icon from the SelectManager map that was just
                                            // updated.
                                            notifyItemChanged(position)
                                            // Here this is the checkbox image view, the receiver
                                            // of the enclosing apply, and the flag passed is the
                                            // department's state after the toggle.
                                            itemCheckListener?.onCheckChange(this, SelectManager.selectOrganizationData.containsKey(selectDepartment.number), null, selectDepartment)
                                        }

                                    }),
                                    onBack = {
                                       notifyItemChanged(position)
                                    }
                                )
                            }
                        }

                        //跳转下级页面
                        setOnClickListener {
                            //已选部门不能点击
                            if (SelectManager.selectOrganizationData.containsKey(selectDepartment.number)) return@setOnClickListener
                            // 更新背景
                            background = this@TeamSelectContactOrganizationTypeAdapter.context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
                            //点击组织
                            this@TeamSelectContactOrganizationTypeAdapter.context.startActivity( SelectContactOrganizationActivity.getIntent(this@TeamSelectContactOrganizationTypeAdapter.context,selectDepartment ,extraFrom, teamChatRecordVisibleTips)  )
                        }

                    }else{
                        // Outside select mode the department checkbox is hidden and only the first
                        // click listener, which opens OrganizationActivity, stays attached.
                        findViewById<ImageView>(R.id.selectOrganizationCheckBox).apply {
                            visibility = View.GONE
                        }
                    }

                }
            }
            ConstantUtil.ITEM_VIEW_TYPE_PERSON -> {
                // Person rows are created as ContactVH in the else branch of onCreateViewHolder,
                // so views looked up here come from the contact list item layout.
                val selectEmployee = mDepartment[position] as Employee
                holder.itemView.run {

                    // Reset first because views are recycled; the non-search signature path turns
                    // it back on.
                    findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
                    //优先使用头像缩略图

                    var avatarThumb = selectEmployee.avatarThumb
                    // A null or empty thumbnail falls back to the full avatar, so Glide gets
                    // avatar only when no thumbnail is present.
                    if (avatarThumb == null || avatarThumb.isEmpty()) {
                        avatarThumb = selectEmployee.avatar
                    }
                    val requestBuilder: RequestBuilder<Drawable> =
                        Glide.with(this).load(avatarThumb).apply(GlideUtils.getCommonRequestOptions())
                    //设置图片视图
                    requestBuilder.into(findViewById<RoundedImageView>(R.id.avatarImageView))

                    // Outside search, the title is the remark name stored in AuthManager's
                    // remarkHashMap under displayNumber when that name is non-empty, otherwise the
                    // employee name.
                    if (!isSearch) {
                        //获取备注信息
                        val data1 = AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                        if (data1 != null && data1.remarkName.isNotEmpty()) {
                            findViewById<TextView>(R.id.groupShowNameTextView).text = data1.remarkName
                        } else {
                            findViewById<TextView>(R.id.groupShowNameTextView).text =
                                StringUtils.searchResultHtmlShow("", selectEmployee.name, "")
                        }


                        // With an empty position only the department path is shown; otherwise the
                        // two are joined by a dash, e.g. path "Sales" and position "Manager" give
                        // "Sales-Manager".
                        findViewById<TextView>(R.id.positionTextView).text = if (selectEmployee.position.isEmpty()) {
                            selectEmployee.departmentPathName
                        } else {
                            "${selectEmployee.departmentPathName}-${selectEmployee.position}"
                        }

                        // A non-empty signature shows the signature text and its notice icon; an
                        // empty one hides both so a recycled row does not keep another person's
                        // signature.
                        if (!TextUtils.isEmpty(selectEmployee.signature)) {
                            findViewById<TextView>(R.id.signatureTextView).text = selectEmployee.signature
                            findViewById<ImageView>(R.id.noticeImageView).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.signatureTextView).visibility = View.VISIBLE
                            //当备注昵称超过10个字符时
                            if (findViewById<TextView>(R.id.groupShowNameTextView).text.length > 10) {
                                // Titles longer than 10 characters are cut to their first 7 plus
                                // "...", so a 12-character name becomes 10 characters; this
                                // happens only when a signature is shown.
                                findViewById<TextView>(R.id.groupShowNameTextView).text =
                                    findViewById<TextView>(R.id.groupShowNameTextView).text.subSequence(0, 7).toString() + "..."
                            }
                        } else {
                            findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
                            findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
                        }



                        // The cast holds because person rows always get a ContactVH from
                        // onCreateViewHolder.
                        val contactVH = holder as ContactVH
                        val medalList = selectEmployee.medals
                        // Medals start hidden and are shown only when RockUtils.parseMedalIconType
                        // returns at least one entry for a non-empty medal list.
                        contactVH.medalIconRecyclerView.visibility = View.GONE
                        if (medalList != null && medalList.isNotEmpty() && contactVH.medalAdapter != null) {
                            val medalIconTypeList = RockUtils.parseMedalIconType(medalList) as MutableList<Medal>
                            if (medalIconTypeList.size > 0) {
                                contactVH.medalIconRecyclerView.visibility = View.VISIBLE
                                contactVH.medalAdapter?.setData(medalIconTypeList)
                            }
                        }
                    }


                    // In search mode the normal signature views are hidden and searchField decides
                    // which matched value goes in the subtitle; any searchField other than 0 to 4
                    // sets neither the title nor the subtitle.
                    if (isSearch) {
                        findViewById<TextView>(R.id.signatureTextView).visibility = View.GONE
                        findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
                        when {

                            // A match on the remark name shows that remark as the title and the
                            // department path below it.
                            selectEmployee.searchField == 0 -> {//展示 备注搜索
                                Blog.d("gm", "搜索备注")
                                findViewById<TextView>(R.id.groupShowNameTextView).text =
                                    StringUtils.searchResultHtmlShow(
                                        "",
                                        selectEmployee.remarkName,
                                        ""
                                    )
                                findViewById<TextView>(R.id.positionTextView).text = selectEmployee.departmentPathName
                                showSignature(holder, false)
                            }
                            // On a name match, a person with a remark shows the remark as the
                            // title and the matched name, with the 姓名: prefix, in the subtitle;
                            // without a remark the name is the title and the department path is
                            // below.
                            selectEmployee.searchField == 1 -> {//展示 姓名搜索

                                Blog.d("gm", "搜索姓名")
                                //获取备注信息
                                val data1 = AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                                if (data1 != null && data1.remarkName.isNotEmpty()) {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = data1.remarkName
                                    findViewById<TextView>(R.id.positionTextView).text = StringUtils.searchResultHtmlShow(
                                        "姓名:",
                                        selectEmployee.name,
                                        ""
                                    )
                                    showSignature(holder, false)

                                } else {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text =
                                        StringUtils.searchResultHtmlShow("", selectEmployee.name, "")
                                    findViewById<TextView>(R.id.positionTextView).text = selectEmployee.departmentPathName
                                    showSignature(holder, false)
                                }
                            }
                            // On a domain match the subtitle always shows the domain with the 邮箱:
                            // prefix; the title is the remark name if there is one, otherwise the
                            // plain name, which here is not passed through searchResultHtmlShow.
                            selectEmployee.searchField == 2 -> {//展示 域账号
                                Blog.d("gm", "搜索域账号")
                                //获取备注信息
                                val data1 = AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                                if (data1 != null && data1.remarkName.isNotEmpty()) {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = data1.remarkName
                                    findViewById<TextView>(R.id.positionTextView).text = StringUtils.searchResultHtmlShow(
                                        "邮箱:",
                                        selectEmployee.domain,
                                        ""
                                    )
                                    showSignature(holder, false)
                                } else {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                                    findViewById<TextView>(R.id.positionTextView).text =
                                        StringUtils.searchResultHtmlShow("邮箱:", selectEmployee.domain, "")
                                    showSignature(holder, false)
                                }

                            }
                            // On a displayNumber match the subtitle shows the displayNumber with
                            // the 工号: prefix in both cases; only the title changes between the
                            // remark name and the name.
                            selectEmployee.searchField == 3 -> {//展示 工号
                                Blog.d("gm", "搜索工号")
                                //获取备注信息
                                val data1 = AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                                if (data1 != null && data1.remarkName.isNotEmpty()) {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = data1.remarkName
                                    findViewById<TextView>(R.id.positionTextView).text = StringUtils.searchResultHtmlShow(
                                        "工号:",
                                        selectEmployee.displayNumber,
                                        ""
                                    )
                                    showSignature(holder, false)
                                } else {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                                    findViewById<TextView>(R.id.positionTextView).text = StringUtils.searchResultHtmlShow(
                                        "工号:",
                                        selectEmployee.displayNumber,
                                        ""
                                    )
                                    showSignature(holder, false)
                                }

                            }
                            // On a signature match the signature goes into searchSignatureTextView
                            // and showSignature(true) hides the position text in its place.
                            selectEmployee.searchField == 4 -> {//展示 签名
                                Blog.d("gm", "搜索签名")
                                //获取备注信息
                                val data1 = AuthManager.getInstance().remarkHashMap[selectEmployee.displayNumber]
                                if (data1 != null && data1.remarkName.isNotEmpty()) {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = data1.remarkName
                                    findViewById<TextView>(R.id.searchSignatureTextView).text =
                                        StringUtils.searchResultHtmlShow("", selectEmployee.signature, "")
                                    showSignature(holder, true)
                                } else {
                                    findViewById<TextView>(R.id.groupShowNameTextView).text = selectEmployee.name
                                    findViewById<TextView>(R.id.searchSignatureTextView).text =
                                        StringUtils.searchResultHtmlShow("", selectEmployee.signature, "")
                                    showSignature(holder, true)
                                }
                            }
                        }
                    }

                    // In select mode the existing comment below covers the current user; outside
                    // the conversation route this runs on every bind, so the current user is added
                    // to the existing-person set before the checks that follow.
                    if (isShowSelect){
                        findViewById<CheckBox>(R.id.selectCheckBox).visibility =
                            View.VISIBLE


                        // If the user info provider returns null, the current user is not added as
                        // an existing member here. The checkbox state and row click listener below
                        // are still set for this row.
                        if(extraFrom != "/contact/select/conversation"){
                            //获取当前用户信息
                            val currentUserInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(
                                AuthManager.getInstance().currentUserInfo.imCode) as SessionListBean?
                            //添加到已选人员集合里
                            if (currentUserInfo != null) SelectManager.addExistSelectPerson(
                                Employee(
                                    imCode = currentUserInfo.imCode,
                                    departmentPathName = currentUserInfo.departmentPathName,
                                    name = currentUserInfo.name_bj,
                                    avatar = currentUserInfo.avatar
                                )
                            )

                        }

                        // Order matters: an existing member gets the grey box and its checked flag
                        // is left unchanged, then a selected person gets a checked box, and
                        // everyone else gets an unchecked box. Outside the conversation route the
                        // current user's row usually takes the grey branch.
                        if (SelectManager.existSelectPersonData.containsKey(selectEmployee.imCode)){
                            findViewById<CheckBox>(R.id.selectCheckBox).setBackgroundResource(
                                R.drawable.contact_check_box_grey)
                        }else if(SelectManager.selectPersonData.containsKey(selectEmployee.imCode)){
                            findViewById<CheckBox>(R.id.selectCheckBox).isChecked = true;
                            findViewById<CheckBox>(R.id.selectCheckBox).setBackgroundResource(R.drawable.common_check_box_selected)
                        }else{
                            findViewById<CheckBox>(R.id.selectCheckBox).isChecked = false;
                            findViewById<CheckBox>(R.id.selectCheckBox).setBackgroundResource(R.drawable.common_check_box_normal)
                        }


                    }else{
                        findViewById<CheckBox>(R.id.selectCheckBox).visibility =
                            View.GONE
                    }


                    // A click is ignored for the current user outside the conversation route and
                    // for anyone in existSelectPersonData, which matches the grey rows drawn in
                    // the bind step.
                    holder.itemView.setOnClickListener {
                        if (isShowSelect) {
                            //判断当前自己是否置灰状态
                            if (selectEmployee.imCode == AuthManager.getInstance().currentUserInfo.imCode
                                && extraFrom != "/contact/select/conversation") return@setOnClickListener
                            if (SelectManager.existSelectPersonData.containsKey(selectEmployee.imCode)) return@setOnClickListener

                            //切换选中框状态
                            findViewById<CheckBox>(R.id.selectCheckBox).isChecked =
                                !findViewById<CheckBox>(R.id.selectCheckBox).isChecked
                            // The listener receives the checkbox, its new checked state and the
                            // employee, with a null department; the adapter itself does not write
                            // selectPersonData for person rows.
                            itemCheckListener?.onCheckChange(
                                findViewById<CheckBox>(R.id.selectCheckBox),
                                findViewById<CheckBox>(R.id.selectCheckBox).isChecked,
                                selectEmployee,
                                null
                            )
                            // Rebinds every row so that each checkbox is redrawn from the
                            // SelectManager maps, which also refreshes department rows whose
                            // members changed.
                            notifyDataSetChanged()
                        } else {
                            // 更新背景
                            background = this@TeamSelectContactOrganizationTypeAdapter.context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
                            // Outside select mode a click opens the person's home page through
                            // SessionHelper using their imCode.
                            SessionHelper.startHomePage(this@TeamSelectContactOrganizationTypeAdapter.context, selectEmployee.imCode);
                        }
                    }
                }
            }
            // Divider rows carry no data, so the inflated divider layout is used as is.
            ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER -> {

            }
        }

    }

    /**
     * Three layouts cover four view types: organization, divider, and a shared contact layout for
     * person and invalid rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType comes from getItemViewType. Both 2 and -1 fall into the contact layout.
        when (viewType) {
            ConstantUtil.ITEM_VIEW_TYPE_ORGANIZATION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_organization_item, parent, false)
                return OrganizationViewHolder(view)
            }
            ConstantUtil.ITEM_VIEW_TYPE_MIDDLE_DIVIDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_middle_divider, parent, false)
                return DividerViewHolder(view)
            }
            else -> {
                // The contact layout must contain medalRecycler, because the ContactVH constructor
                // looks it up without a null check.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_common_list_item_40dp, parent, false)
                return ContactVH(view)
            }
        }

    }

    //获取当前数据
    fun getData() :List<ModelType>{
        // Returns the adapter's own list rather than a copy, so a later setData changes what an
        // earlier caller holds.
        return mDepartment
    }

    /**
     * Replaces the whole list and redraws everything; addAll at index 0 of the just-cleared list
     * keeps the input order.
     */
    fun setData(contacts: List<ModelType>) {
        mDepartment.clear()
        mDepartment.addAll(0, contacts)
        notifyDataSetChanged()

    }

    /**
     * Each holder builds its medal list once, with its own MedalAdapter and a horizontal layout,
     * and the bind step only feeds it new data through setData.
     */
    class ContactVH(v: View) : RecyclerView.ViewHolder(v) {
        val medalIconRecyclerView: RecyclerView = v.findViewById(R.id.medalRecycler)
        var medalAdapter: MedalAdapter? = MedalAdapter()

        init {
            medalIconRecyclerView.adapter = medalAdapter
            medalIconRecyclerView.layoutManager = LinearLayoutManager(medalIconRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /**
     * Makes exactly one of two subtitles visible: true shows the search signature text and its
     * icon and hides the position text, false does the reverse. Every search branch calls it, so
     * recycled rows never keep the other layout.
     */
    private fun showSignature(holder: RecyclerView.ViewHolder, isSignature : Boolean){
        if(isSignature){
            holder.itemView.run {
                findViewById<TextView>(R.id.searchSignatureTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.searchNoticeImageView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.positionTextView).visibility = View.GONE
            }
        }else{
            holder.itemView.run {
                findViewById<TextView>(R.id.searchSignatureTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.searchNoticeImageView).visibility = View.GONE
                findViewById<TextView>(R.id.positionTextView).visibility = View.VISIBLE
            }
        }
    }


}
