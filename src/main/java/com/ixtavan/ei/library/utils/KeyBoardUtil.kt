/*
 * Shows and hides the soft keyboard through InputMethodManager; hiding needs only a view's window
 * token, so any view attached to the window works.
 */
package com.ixtavan.ei.library.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Opens and closes the soft keyboard. */
object KeyBoardUtil {

    @JvmStatic
    fun openKeyBord(editText: EditText, context: Context) {
        // showSoftInput acts on the view that holds input focus, so focus is taken first.
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun closeKeyBord(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyBoard(context: Context?, view: View?) {
        // A null context or view does nothing.
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyBoard(activity: Activity) {
        // With nothing focused, the decor view supplies the window token.
        hideKeyBoard(activity, activity.currentFocus ?: activity.window.decorView)
    }
}
