/*
 * Binds one employee search result into a reused row. It hides views this row never uses, loads
 * the avatar, then picks the title and second line from the field the search matched. For a
 * matched name, domain account, job number or signature, a non-empty remark stored in AuthManager
 * under the employee's displayNumber becomes the title. The matched value then goes on the
 * labelled second line. Each branch sets its text first and then calls showSignature, which picks
 * whether the position line or the signature line is shown. The resignation label is set last,
 * from hrStatus.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

class SearchContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: SearchType) {
        // These four views are hidden on every bind, so a holder reused from an earlier item never
        // keeps them visible.
        itemView.findViewById<CheckBox>(R.id.selectCheckBox).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.signatureTextView).isVisible = false
        itemView.findViewById<ImageView>(R.id.noticeImageView).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.onlySearchNameTextView).visibility = View.GONE
        // The cast throws ClassCastException if this holder is given any SearchType other than
        // Employee.
        val bean = bean as Employee

        // Glide ties the load to itemView and cancels any earlier request for this image view, so
        // a late avatar from a previous item cannot land in the reused row.
        Glide.with(itemView).load(bean.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(itemView.findViewById<RoundedImageView>(R.id.avatarImageView))
        // searchField: 0 备注, 1 姓名, 2 域账号, 3 工号, 4 签名
        if (bean.searchField == 0) {
            Blog.d("gm", "搜索备注")
            // A remark match shows the formatted remark as the title and the department path
            // below, with no remark-map lookup.
            itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                StringUtils.searchResultHtmlShow("", bean.remarkName, "")
            itemView.findViewById<TextView>(R.id.positionTextView).text = bean.departmentPathName
            showSignature(false)
        }

        // The branches are separate ifs on one value, so at most one runs. Any other value skips
        // them all and leaves the title, second line and signature as an earlier bind set them.
        if (bean.searchField == 1) {
            Blog.d("gm", "搜索姓名")

            // A missing entry or an empty remarkName falls through to the plain-name layout in the
            // else arm.
            val remarkPersonBean = AuthManager.getInstance().remarkHashMap.get(bean.displayNumber)
            if (remarkPersonBean != null && remarkPersonBean.remarkName.isNotEmpty()) {
                // Example: with the remark "Boss" stored, the title reads "Boss" and the second
                // line shows the name after the 姓名: label, which shows why the row matched.
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    remarkPersonBean.remarkName
                itemView.findViewById<TextView>(R.id.positionTextView).text =
                    StringUtils.searchResultHtmlShow("姓名:", bean.name, "")
                showSignature(false)
            } else {
                // Without a remark, the formatted name is the title and the department path sits
                // beneath it.
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    StringUtils.searchResultHtmlShow("", bean.name, "")
                itemView.findViewById<TextView>(R.id.positionTextView).text = bean.departmentPathName
                showSignature(false)
            }
        }

        if (bean.searchField == 2) {
            Blog.d("gm", "搜索域账号")
            val remarkPersonBean = AuthManager.getInstance().remarkHashMap.get(bean.displayNumber)

            if (remarkPersonBean != null && remarkPersonBean.remarkName.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    remarkPersonBean.remarkName
                itemView.findViewById<TextView>(R.id.positionTextView).text =
                    StringUtils.searchResultHtmlShow("邮箱:", bean.domain, "")
                showSignature(false)
            } else {
                // The name is set unformatted here, because the domain is the matched value and is
                // the one formatted on the second line.
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = bean.name
                itemView.findViewById<TextView>(R.id.positionTextView).text =
                    StringUtils.searchResultHtmlShow("邮箱:", bean.domain, "")
                showSignature(false)
            }
        }

        if (bean.searchField == 3) {
            Blog.d("gm", "搜索工号")
            // This lookup is keyed by displayNumber, like the other branches.
            val remarkPersonBean = AuthManager.getInstance().remarkHashMap.get(bean.displayNumber)

            if (remarkPersonBean != null && remarkPersonBean.remarkName.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    remarkPersonBean.remarkName
                itemView.findViewById<TextView>(R.id.positionTextView).text =
                    StringUtils.searchResultHtmlShow("工号:", bean.displayNumber, "")
                showSignature(false)
            } else {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = bean.name
                itemView.findViewById<TextView>(R.id.positionTextView).text =
                    StringUtils.searchResultHtmlShow("工号:", bean.displayNumber, "")
                showSignature(false)
            }
        }

        if (bean.searchField == 4) {
            Blog.d("gm", "搜索签名")
            val remarkPersonBean = AuthManager.getInstance().remarkHashMap.get(bean.displayNumber)

            if (remarkPersonBean != null && remarkPersonBean.let { it.remarkName.isNotEmpty() }) {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text =
                    remarkPersonBean.remarkName
                // The signature text is set before showSignature(true) makes this view visible and
                // hides positionTextView.
                itemView.findViewById<TextView>(R.id.searchSignatureTextView).text =
                    StringUtils.searchResultHtmlShow("", bean.signature, "")
                showSignature(true)
            } else {
                itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = bean.name
                itemView.findViewById<TextView>(R.id.searchSignatureTextView).text =
                    StringUtils.searchResultHtmlShow("", bean.signature, "")
                showSignature(true)
            }
        }

        // Both arms assign visibility, so a resigned employee's label does not linger when the
        // holder is reused for another employee.
        if (UserInfoHelper.isUserResignationByHrStatus(bean.hrStatus)) {
            itemView.findViewById<TextView>(R.id.hrStatusTextView).isVisible = true
        } else {
            itemView.findViewById<TextView>(R.id.hrStatusTextView).isVisible = false
        }
    }

    /**
     * Shows the signature view and its icon when show is true and positionTextView when it is
     * false; only refresh calls it, after the matching text is set.
     */
    private fun showSignature(show: Boolean) {
        if (show) {
            itemView.findViewById<TextView>(R.id.searchSignatureTextView).isVisible = true
            itemView.findViewById<ImageView>(R.id.searchNoticeImageView).isVisible = true
            itemView.findViewById<TextView>(R.id.positionTextView).isVisible = false
        } else {
            itemView.findViewById<TextView>(R.id.searchSignatureTextView).isVisible = false
            itemView.findViewById<ImageView>(R.id.searchNoticeImageView).isVisible = false
            itemView.findViewById<TextView>(R.id.positionTextView).isVisible = true
        }
    }
}
