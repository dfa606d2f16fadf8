/*
 * Callback interface with a single onDismiss method that receives the dismissed dialog, which may
 * be null.
 */
package com.ixtavan.ei.me.ui

import android.content.DialogInterface

interface DialogFragmentDismissListener{
    fun onDismiss(dialog: DialogInterface?)
}
