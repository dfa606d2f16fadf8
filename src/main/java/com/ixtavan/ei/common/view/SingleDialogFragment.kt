/*
 * Shows a one-button notice dialog whose title travels in the fragment's argument Bundle.
 * newInstance stores the title, onCreate copies it into paramTitle, and onViewCreated dims and
 * clears the window background, sets the title view and wires the OK view to the listener. A click
 * reaches the listener only after setOnSingleDialogClickListener has been called, and the handler
 * itself does not dismiss the dialog.
 */
package com.ixtavan.ei.common.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ixtavan.ei.common.R

class SingleDialogFragment : DialogFragment() {

    companion object {

        private const val ARG_PARAM_TITLE = "arg_param_title"

        private const val TAG = "SingleDialogFragment"

        /**
         * The title goes into arguments so it is restored when the framework recreates the
         * fragment.
         */
        @JvmStatic
        fun newInstance(title: String): SingleDialogFragment {

            val fragment = SingleDialogFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: OnSingleDialogClickListener? = null

    private var paramTitle = ""

    private var paramDescription = ""

    interface OnSingleDialogClickListener {

        fun onPositiveClickListener()
    }

    private fun initConfig() {

        // Both window settings are skipped when there is no dialog or window.
        dialog?.window?.setDimAmount(0.2f)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initListener() {

        // Valid only after onViewCreated, which is the sole caller.
        requireView().findViewById<TextView>(R.id.singleDialogOk)
            .setOnClickListener {

                listener?.onPositiveClickListener()
            }
    }

    private fun initView() {

        val title = requireView().findViewById<TextView>(R.id.singleDialogTitle)
        title.text = paramTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // With no arguments or no title key, the title stays empty.
        arguments?.run {

            paramTitle = getString(ARG_PARAM_TITLE) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because DialogFragment attaches the view to its dialog.
        return inflater.inflate(R.layout.common_single_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Order matters only in that the view and paramTitle must both exist first.
        initConfig()

        initView()

        initListener()
    }

    fun setOnSingleDialogClickListener(listener: OnSingleDialogClickListener) {

        // Stored in a plain field, not the arguments, so a recreated fragment starts without it.
        this.listener = listener
    }
}
