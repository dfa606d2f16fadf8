/*
 * An InputFilter that caps the text length at a fixed number of chars. It trims input that would
 * go past the cap, and shows a toast made from the hint format when nothing more can be typed. It
 * does not split a surrogate pair at the cut.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.util.UIToastUtil;

public class EditTextMaxLimitFilter implements InputFilter {

    private final int mMax;
    private Context mContext;
    private String mHint;

    public EditTextMaxLimitFilter(Context context, int max) {
        mMax = max;
        mContext = context;
    }

    public void setHintText(String text) {
        mHint = text;
    }

    private void showHint() {
        if (!TextUtils.isEmpty(mHint)) {
            // The hint is a format string that receives the maximum, for example a hint containing
            // %d.
            String tip = String.format(mHint, mMax);
            UIToastUtil.getInstance().showToast(mContext, tip);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 最大字符数减去原有内容中不被替换的字符数(被替换的可能是选中的一段内容)，
        // 即还剩下用于输入的字符数
        int keep = mMax - (dest.length() - (dend - dstart));
        // No room remains, so the input is dropped and the hint is shown. The hint is not shown
        // when input is only cut short.
        if (keep <= 0) {
            // 已经达到最大限制字符
            showHint();
            return "";
        }
        else if (keep >= end - start) {
            // 输入的字符比剩余的字符少
            return null;
        }
        else {
            // For example, with max 10, 8 chars kept and "abcde" pasted, keep is 2, so "ab" is
            // inserted.
            keep += start;
            // 在要输入的字符串存在特殊值且最后一位是特殊值
            if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
                return "";
            }
            return source.subSequence(start, keep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
