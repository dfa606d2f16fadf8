/*
 * Span that draws the text it covers bold by turning on the paint's fake-bold flag.
 */
package com.ixtavan.ei.common.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 字体加粗
 * */
public class FakeBoldSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setFakeBoldText(true);
    }

}
