/*
 * Shows a chat search result in a TextView with its first keyword hit coloured, trimming the text
 * with "..." so that the hit falls within maxWidth pixels. refresh is the entry point. It measures
 * the text up to the end of the first hit to get an average character width. It then asks
 * needCutText whether the prefix must be cut and how many characters to keep before the hit.
 * Finally it shifts the hit offsets to match the shortened string and hands the result to display,
 * which colours the first hit.
 */
package com.ixtavan.ei.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixtavan.ei.common.R;
import com.ixtavan.ei.library.utils.Blog;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;

import java.util.List;

public class CharRecordUtils {

    public static final String TAG = "CharRecordUtils";

    /**
     * 处理关键字高亮显示
     *
     * @param tvRecord 显示文本的控件
     * @param text     要显示的文本
     * @param hitInfo  关键字命中信息
     */
    private static void display(TextView tvRecord, String text, List<RecordHitInfo> hitInfo) {
        // With no hit there is nothing to colour, so the plain text is shown.
        if (hitInfo == null || hitInfo.isEmpty()) {
            tvRecord.setText(text);
            return;
        }
        // 命中第一个关键字
        SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(text);
            // Only the first hit is coloured, and its end is inclusive, so the span runs to end +
            // 1, matching count = end - start + 1 in refresh.
            ss.setSpan(new ForegroundColorSpan(tvRecord.getResources().getColor(R.color.color_FF6C00)),
                    hitInfo.get(0).start,
                    hitInfo.get(0).end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
        tvRecord.setText(ssb);
    }

    /**
     * 计算第一个关键字实际显示的字符长度
     *
     * @param hitText 原始字符串
     * @param startIndex 第一个关键字的起始位置
     * @param keywordCharsCount 第一个关键字的字符数
     * @param tvRecord tvRecord
     * @param maxWidth maxWidth
     * @return Object[]{needCutOrNot, cutWords}
     */
    private static Object[] needCutText(String hitText, int startIndex, int keywordCharsCount, TextView tvRecord, int maxWidth) {
        Boolean needCutOrNot;
        Integer cutWords;
        TextPaint tp = tvRecord.getPaint();

        // Width from index 0 through the keyword's last character; dividing it by that character
        // count gives the average width used to turn pixels into character counts.
        float f = tp.measureText(hitText.substring(0, startIndex + keywordCharsCount));
        float perWordWidth = f / (startIndex + keywordCharsCount);

        // If the keyword already ends within maxWidth, nothing before it needs dropping and
        // cutWords is 0.
        if (f < maxWidth) { // 不需要截取
            needCutOrNot = false;
            cutWords = 0;
        } else { // 需要截取
            needCutOrNot = true;

            int calKeywordContentLen = (int) (maxWidth * 1f / perWordWidth);// 第一个关键字以及左右各一个字符
            // Characters that fit, minus 3 for the leading "..." and minus the keyword, gives the
            // number of characters kept before the keyword; e.g. maxWidth 300 at 10 px each fits
            // 30, and a 4-character keyword leaves 30 - 3 - 4 = 23.
            calKeywordContentLen = calKeywordContentLen - 3 - keywordCharsCount;

            if (calKeywordContentLen < 0) {
                calKeywordContentLen = 0;
            }

            String trimText = "..." + hitText.substring(startIndex - calKeywordContentLen, startIndex + keywordCharsCount);
            if (calKeywordContentLen > 0) { // 需要截取
                float trimTextWidth = tvRecord.getPaint().measureText(trimText);
                if (trimTextWidth > maxWidth) { // 截取后还超长
                    // The average is only an estimate, so the real width is measured. The excess
                    // pixels divided by this string's own per-character width, plus one to round
                    // up, gives how many more leading characters to drop; e.g. 330 px against 300
                    // at 10 px each gives 3 + 1 = 4.
                    int shortenCount = (int) ((trimTextWidth - maxWidth) / (trimTextWidth / trimText.length())) + 1;
                    calKeywordContentLen -= shortenCount;
                }
                if (calKeywordContentLen < 0) {
                    calKeywordContentLen = 0;
                }
            }

            cutWords = calKeywordContentLen;
        }

        return new Object[]{needCutOrNot, cutWords};
    }

    /**
     * 刷新显示文本，处理关键字高亮以及截取显示文本
     * @param record record
     * @param tvRecord tvRecord
     * @param maxWidth maxWidth
     */
    public static void refresh(MsgIndexRecord record, TextView tvRecord, int maxWidth) {
        String text = record.getText();
        Blog.d(TAG, "原串:" + text);
        List<RecordHitInfo> hitInfo = record.cloneHitInfo();
        if (hitInfo == null || hitInfo.isEmpty()) {
            tvRecord.setText(text);
            return;
        }
        // 以第一个关键字为主
        RecordHitInfo hit = hitInfo.get(0);
        int start = hit.start;
        // end is inclusive, so a hit spanning 5..8 covers 4 characters.
        int count = hit.end - start + 1;

        TextPaint tp = tvRecord.getPaint();
        float f = tp.measureText(text.substring(0, start + count));
        float perWordWidth = f / (start + count);
        // Estimated number of characters that fit in maxWidth at the average width measured up to
        // the end of the first hit.
        int strNumCanShow = (int) (maxWidth * 1f / perWordWidth);

        Blog.d(TAG, "首个需要高亮的关键字的起始位置:" + start);
        Blog.d(TAG, "首个需要高亮的关键字的字符个数:" + count);
        Blog.d(TAG, "首个需要高亮的关键字的长度:" + f);
        Blog.d(TAG, "平均每个字符的长度:" + perWordWidth);
        Blog.d(TAG, "能容纳多少个字符:" + strNumCanShow);

        int sumText = maxWidth;
        Object[] arr = needCutText(record.getText(), start, count, tvRecord, sumText);
        Boolean needCutOrNot = (Boolean) arr[0];
        Blog.d(TAG, "判断是否需要截取:" + needCutOrNot);
        int cutWords = (Integer) arr[1];
        if (needCutOrNot) {
            text = "..." + text.substring(start - cutWords);
            // The new string drops start - cutWords characters and adds 3, so every hit moves left
            // by start - 3 - cutWords; e.g. start 40 and cutWords 10 shift by 27, which puts the
            // hit at index 13, right after "..." and the 10 kept characters.
            int tmpCutLeft = start - 3 - cutWords;
            for (RecordHitInfo h : hitInfo) {
                h.start -= tmpCutLeft;
                h.end -= tmpCutLeft;
            }
            Blog.d(TAG, "截取后文本:" + text);
            Blog.d(TAG, "截取后长度:" + text.length());
            Blog.d(TAG, "strNumCanShow:" + strNumCanShow);
            if (text.length() < strNumCanShow) { // 不需要截取

            } else { // 需要截取
                // Replacing the first six characters with "..." and ending at strNumCanShow moves
                // every later index left by 3, so each hit is shifted by 3.
                if (hit.start + 3 >= strNumCanShow) { // 需要在左侧截取
                    text = "..." + text.substring(6, strNumCanShow) + "...";
                    for (RecordHitInfo h : hitInfo) {
                        h.start -= 3;
                        h.end -= 3;
                    }
                }
            }
        } else {
            Blog.d(TAG, "不截取文本:" + text);
            Blog.d(TAG, "不截取文本长度:" + text.length());
            if (text.length() < strNumCanShow) { // 不需要截取

            } else { // 需要截取
                // The hit sits near or past the visible limit, so the first 3 characters are
                // dropped; only the first hit is shifted, since display colours only that one.
                if (start + 3 >= strNumCanShow) { // 需要在左侧截取
                    text = text.substring(3, Math.min(3 + strNumCanShow, text.length())) + "...";
                    hit.start -= 3;
                    hit.end -= 3;
                } else {
                    // The text is cut at strNumCanShow - 3 so that the trailing "..." still fits
                    // the estimated capacity.
                    text = text.substring(0, strNumCanShow - 3) + "...";
                }
            }
            Blog.d(TAG, "不截取文本2:" + text);
        }
        // The hit offsets have already been adjusted to the trimmed text.
        CharRecordUtils.display(tvRecord, text, hitInfo);
    }

}
