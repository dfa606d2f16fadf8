/*
 * Shows a two-button confirmation dialog whose title and description travel in the fragment's
 * argument Bundle. newInstance stores both strings, onCreate reads them back into fields, and
 * onViewCreated styles the dialog window, fills the two text views and wires the OK and Cancel
 * views to the listener. Clicks do nothing until setOnCommonDialogClickListener has supplied a
 * listener, and neither click handler dismisses the dialog itself.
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

class CommonDialogFragment : DialogFragment() {

    companion object {

        private const val ARG_PARAM_TITLE = "arg_param_title"

        private const val ARG_PARAM_DESCRIPTION = "arg_param_description"

        private const val TAG = "CommonDialogFragment"

        /**
         * Passes values through arguments rather than constructor parameters, so they survive when
         * the framework recreates the fragment from saved state.
         */
        @JvmStatic
        fun newInstance(title: String, description: String): CommonDialogFragment {

            val fragment = CommonDialogFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_TITLE, title)
            args.putString(ARG_PARAM_DESCRIPTION, description)
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: OnCommonDialogClickListener? = null

    private var paramTitle = ""

    private var paramDescription = ""

    interface OnCommonDialogClickListener {

        fun onPositiveClickListener()

        fun onNegativeClickListener()
    }

    private fun initConfig() {

        // Safe calls skip both settings when there is no dialog or window; 0.2 keeps the screen
        // behind only lightly dimmed.
        dialog?.window?.setDimAmount(0.2f)

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initListener() {

        // requireView is valid here only because this runs from onViewCreated, after the view
        // exists.
        requireView().findViewById<TextView>(R.id.commonDialogOk)
            .setOnClickListener {

                listener?.onPositiveClickListener()
            }

        requireView().findViewById<TextView>(R.id.commonDialogCancel)
            .setOnClickListener {

                listener?.onNegativeClickListener()
            }
    }

    private fun initView() {

        val title = requireView().findViewById<TextView>(R.id.commonDialogTitle)
        title.text = paramTitle

        val description = requireView().findViewById<TextView>(R.id.commonDialogDescription)
        description.text = paramDescription
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Absent arguments or keys leave the empty-string defaults.
        arguments?.run {

            paramTitle = getString(ARG_PARAM_TITLE) ?: ""
            paramDescription = getString(ARG_PARAM_DESCRIPTION) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        return inflater.inflate(R.layout.common_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists, and fields are already filled by onCreate, so initView sees
        // the argument values.
        initConfig()

        initView()

        initListener()
    }

    fun setOnCommonDialogClickListener(listener: OnCommonDialogClickListener) {

        // Kept only in this field, so each new instance needs it set again.
        this.listener = listener
    }
}
