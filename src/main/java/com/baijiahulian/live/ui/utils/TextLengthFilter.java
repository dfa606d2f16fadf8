package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

/**
 * Keeps a text field within a number of characters; what goes over is cut and a toast (the
 * message format with the limit) tells the user.
 */
public class TextLengthFilter implements InputFilter {
    private final Context context;
    private final int maxLength;
    private String messageFormat = "%d";

    public TextLengthFilter(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) return null;
        UIToastUtil.getInstance().showToast(context, String.format(messageFormat, maxLength));
        if (keep <= 0) return "";
        return source.subSequence(start, start + keep);
    }
}
