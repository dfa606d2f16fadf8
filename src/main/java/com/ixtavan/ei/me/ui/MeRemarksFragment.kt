/*
 * Shows a text field with a clear button and a character counter. One TextWatcher keeps the clear
 * icon and the "n/16" label in step with the field's content. This happens on every edit,
 * including when the clear button empties the field.
 */
package com.ixtavan.ei.me.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.me.R

class MeRemarksFragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.me_fragment_remarks
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.inputContentDeleteImageView).setOnClickListener {
            // Setting empty text fires afterTextChanged, which then hides the icon and resets the
            // counter.
            requireView().findViewById<EditText>(R.id.contentEditText).setText("")
        }

        //输入文字监听功能
        requireView().findViewById<EditText>(R.id.contentEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(edt: Editable?) {
                // isEmpty is true for both null and zero length, so in the else branch edt is
                // non-null and the !! holds.
                if (TextUtils.isEmpty(edt)) {
                    requireView().findViewById<ImageView>(R.id.inputContentDeleteImageView).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.inputCountTextView).text = "0/16"
                } else {
                    requireView().findViewById<ImageView>(R.id.inputContentDeleteImageView).visibility = View.VISIBLE
                    // For example, typing "abc" shows "3/16", because the denominator is fixed
                    // text.
                    requireView().findViewById<TextView>(R.id.inputCountTextView).text = "${edt!!.length}/16"
                }
            }
        })
    }
}
