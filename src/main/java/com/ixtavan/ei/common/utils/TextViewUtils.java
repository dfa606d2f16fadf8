/*
 * Shortens a TextView's text to what fits its width followed by "...", without splitting a
 * surrogate pair.
 */
package com.ixtavan.ei.common.utils;

import android.widget.TextView;

/**
 * TextView 文本超长时截断并追加省略号，避免拆开 emoji 代理项
 */
public class TextViewUtils {
    public static void measureTextWithEmoji(TextView textView, String text) {
        // Texts of three characters or fewer are left as they are.
        if (text.length() <= 3) {
            return;
        }
        // post defers the work until after layout so getWidth is measured; a width of 0 skips it.
        textView.post(() -> {
            if (textView.getWidth() > 0 && textView.getPaint().measureText(text) > textView.getWidth()) {
                for (int posi = 1; posi <= text.length(); posi++) {
                    if (posi == text.length() || textView.getPaint().measureText(text.substring(0, posi)) > textView.getWidth()) {
                        // At the first prefix that overflows, three characters are given up for
                        // the ellipsis; e.g. overflow at 20 becomes 17, and after posi++ indices
                        // 0..17 are kept.
                        posi = posi - 3;
                        if (posi <= 0) {
                            break;
                        } else {
                            char c = text.charAt(posi);
                            // A high surrogate at the cut would lose its pair, so it is excluded
                            // from the kept text.
                            if (Character.isHighSurrogate(c)) { //它们是emoji表情，代理项
                                posi--;
                            }
                            posi++;
                            textView.setText(text.substring(0, posi).concat("..."));
                            break;
                        }
                    }
                }
            }
        });
    }


}
