/*
 * Builds an OK/cancel AlertDialog with the platform builder. Each button dismisses the dialog and
 * then calls the matching listener method, and the caller must show the returned dialog.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ixtavan.ei.message.R;

/**
 * Ready-made alert dialogs of the chat: an OK/cancel question whose answer goes to a listener.
 */
public class EasyAlertDialogHelper {

    /**
     * Gets the user's choice from the two buttons. A back press or outside tap on a cancelable
     * dialog calls neither method, since no cancel listener is set.
     */
    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /** An OK/cancel dialog (not yet shown); an empty title shows none. */
    public static AlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, final OnDialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.doOkAction();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.doCancelAction();
                    }
                });
        // A null or empty title is skipped, so the dialog shows only its message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
