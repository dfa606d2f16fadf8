/*
 * Replaces every emoji tag found by the EmojiManager pattern with an image span sized from the
 * emoji's picture, leaving unknown tags as plain text. identifyFaceExpression sets the result on a
 * TextView.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Shows emoji tags ("[微笑]") in text as their pictures.
 */
public class MoonUtil {
    private static final float DEF_SCALE = 0.6f;

    public static void identifyFaceExpression(Context context, View textView, CharSequence value, int align) {
        identifyFaceExpression(context, textView, value, DEF_SCALE, align);
    }

    public static void identifyFaceExpression(Context context, View textView, CharSequence value, float scale, int align) {
        // Views that are not TextViews are left untouched; a null value becomes empty text.
        if (!(textView instanceof TextView)) {
            return;
        }
        SpannableString spannable = makeSpannableStringTags(context, value == null ? "" : value, scale, align);
        if (textView instanceof EditText) {
            ((EditText) textView).setText(spannable);
        } else {
            ((TextView) textView).setText(spannable);
        }
    }

    public static SpannableString makeSpannableStringTags(Context context, CharSequence value, float scale, int align) {
        SpannableString spannable = new SpannableString(value);
        Matcher m = EmojiManager.getPattern().matcher(value);
        while (m.find()) {
            Drawable d = EmojiManager.getDrawable(context, value.subSequence(m.start(), m.end()).toString());
            if (d != null) {
                // The span is square and sized from the drawable's height: a 100-pixel picture at
                // the default 0.6 scale becomes 60 by 60.
                int size = (int) (d.getIntrinsicHeight() * scale);
                d.setBounds(0, 0, size, size);
                // The span covers exactly the tag's characters, so the tag text stays in the
                // string behind the picture.
                spannable.setSpan(new ImageSpan(d, align), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
