package com.ixtavan.ei.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Decimal input with at most `digits` places after the dot (2 unless setDigits changes it).
 */
public class MoneyValueFilter extends DigitsKeyListener {

    private static final String TAG = "MoneyValueFilter";
    //小数的位数
    private int digits = 2;

    public MoneyValueFilter() {
        // No sign is allowed; the decimal point is.
        super(false, true);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        /**
         * source:即将输入到输入框中的字符
         * start:即将输入的字符的开始下标
         * end:即将输入的字符的结束下标
         * dest:输入框中原有字符
         * dstart:字符在输入框中的起始位置
         * dend:字符在输入框中的结束位置
         */
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }
        int len = end - start;
        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }
        // A dot typed at the start becomes "0.", so the value never begins with a bare dot.
        if (source.toString().equals(".") && dstart == 0 ) {
            return "0.";
        }
        // While the field holds just "0", only a dot is accepted, which blocks entries like "05".
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }
        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            // With 2 digits, typing one more digit at the end of "12.34" gives 5 - 3 + 1 = 3 > 2,
            // so it is rejected. Digits typed before the dot are not limited here.
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right
                return (dlen - (i + 1) + len > digits) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            // The count is the chars after the cursor in dest plus those after the dot in source.
            // Inserting "." after "1" in "1234" leaves 3 and fails.
            if (source.charAt(i) == '.') {
                // being here means, dot has been inserted
                // check if the amount of digits is right
                if ((dlen - dend) + (end - (i + 1)) > digits)
                    return "";
                else
                    break;
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }

    public MoneyValueFilter setDigits(int d) {
        digits = d;
        return this;
    }
}
