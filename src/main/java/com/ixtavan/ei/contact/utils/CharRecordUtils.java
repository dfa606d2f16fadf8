/*
 * Fits a search hit's message text into a TextView of width maxWidth and colours the first keyword
 * hit. refresh measures the text up to the end of the first hit with the view's paint, and asks
 * needCutText whether that part overflows and how many characters to keep before the hit. It then
 * trims the text with three-dot marks. Each trim shifts the hit offsets so they still point at the
 * same characters, and display applies the colour.
 */
package com.ixtavan.ei.contact.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixtavan.ei.contact.R;
import com.ixtavan.ei.library.utils.Blog;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;

import java.util.List;

public class CharRecordUtils {
    public static final String TAG = "CharRecordUtils";
    public static void refresh(MsgIndexRecord record, TextView textView, int maxWidth) {

        float strWidth;//指定字在此画笔下的长度
        String str = record.getText();
        Blog.d(TAG,"原串:" + str);
        List<RecordHitInfo> infoList = record.cloneHitInfo();
        if (infoList == null || infoList.isEmpty()) {
            textView.setText(str);
            return;
        }
        RecordHitInfo keywordInfo = infoList.get(0);
        int index = keywordInfo.start;//关键字起始坐标
        // Hit offsets are inclusive at both ends, so start 4 and end 6 give 3 characters.
        int keywordLenStr = keywordInfo.end - keywordInfo.start + 1;//关键字个数

        TextPaint textPaint = textView.getPaint();
        // The average width per character estimates how many characters fit, e.g. 240 px over 24
        // characters is 10 px each, so a 150 px view fits 15.
        strWidth = textPaint.measureText(str.substring(0, keywordLenStr + index));

        float strAvgWidth = strWidth / (index + keywordLenStr);
        int strNumCanShow = (int) (1f * maxWidth / strAvgWidth);//此界面可显示的最大个数的字

        Blog.d(TAG,"首个需要高亮的关键字的起始位置:" + keywordInfo.start);
        Blog.d(TAG,"首个需要高亮的关键字的字符个数:" + keywordLenStr);
        Blog.d(TAG,"首个需要高亮的关键字的长度:" + strWidth);
        Blog.d(TAG,"平均每个字符的长度:" + strAvgWidth);
        Blog.d(TAG,"能容纳多少个字符:" + strNumCanShow);
        //加上..省略号
        Object[] result  = needCutText(record.getText(),index,keywordLenStr,textView,maxWidth);
        boolean cutFlag = (Boolean) result[0];
        Blog.d(TAG,"判断是否需要截取:" + cutFlag);
        int idx =  (Integer) result[1];

        if (cutFlag) {
            // Keeps only idx characters before the hit, behind three dots. Every hit then moves
            // left by index - idx - 3, e.g. index 20 and idx 8 cut 12 characters and add 3, so a
            // hit at 20 moves to 11, just after the dots and the 8 kept characters.
            str = "..." + str.substring(index - idx);
            int oldIndex = index - idx;
            int newIndex = oldIndex - 3;
            for (RecordHitInfo recordHitInfo : infoList) {
                int start = recordHitInfo.start - newIndex;
                int end = recordHitInfo.end - newIndex;
                recordHitInfo.start = start;
                recordHitInfo.end = end;
            }
            Blog.d(TAG,"截取后文本:" + str);
            Blog.d(TAG,"截取后长度:" + str.length());
            Blog.d(TAG,"strNumCanShow:" + strNumCanShow);

            if(str.length() >= strNumCanShow){
                //如果keywordIndex的位置不够
                if(keywordInfo.start + 3>= strNumCanShow){
                    // Drops the dots and three more characters, keeps text up to strNumCanShow,
                    // and wraps it in dots, a net shift of 3 to the left for every hit;
                    // keywordInfo is infoList's first entry, so its start here is already shifted.
                    str = str.substring(6,strNumCanShow);
                    str ="..." + str + "...";
                    for (RecordHitInfo recordHitInfo : infoList) {
                        int start = recordHitInfo.start - 3;
                        int end = recordHitInfo.end - 3;
                        recordHitInfo.start = start;
                        recordHitInfo.end = end;
                    }
                }
            }
        } else {
            Blog.d(TAG,"不截取文本:" + str);
            Blog.d(TAG,"不截取文本长度:" + str.length());
            if(str.length() >= strNumCanShow){
                //如果keywordIndex的位置不够
                if(keywordInfo.start + 3>= strNumCanShow){
                    // The hit is near the right edge, so three leading characters go and only the
                    // first hit's offsets move left by 3.
                    str = str.substring(3,Math.min(strNumCanShow + 3,str.length()));
                    str = str + "...";
                    keywordInfo.start = keywordInfo.start - 3;
                    keywordInfo.end = keywordInfo.end - 3;
                }else{
                    // Keeps strNumCanShow - 3 characters so that with the dots the length is
                    // strNumCanShow, e.g. 12 plus 3 is 15.
                    str = str.substring(0,strNumCanShow - 3);
                    str = str + "...";
                }
            }
            Blog.d(TAG,"不截取文本2:" + str);
        }
        display(textView, str, infoList);
    }


    /**
     * Returns a Boolean cut flag and an Integer count of characters to keep before the hit;
     * keywordIndex carries the keyword length given by refresh. The flag is false when the text up
     * to the end of the hit fits maxWidth.
     */
    private static Object[] needCutText(String text,int index,int keywordIndex,TextView textView,int maxWidth){
        Boolean cutFlag = true;
        int idx = 0;
        TextPaint textPaint = textView.getPaint();
        float strWidth = textPaint.measureText(text.substring(0, keywordIndex + index));
        float strAvgWidth = strWidth / (index + keywordIndex);
        if (strWidth >= maxWidth) {
            int strNumCanShow = (int) (1f * maxWidth / strAvgWidth);//此界面可显示的最大个数的字
            // Room left for prefix characters after the dots and keyword, e.g. 15 - 3 - 4 = 8,
            // clamped to 0 when the keyword alone fills the view.
            idx = strNumCanShow - 3 - keywordIndex;//...的长度
            idx = idx >= 0 ? idx:0;// 考虑到关键字比较长切..加关键字长度也显示不全的情况
            String temp = "..." + text.substring(index - idx,index + keywordIndex);
            if (idx>0) {//只有idx > 0 才需要去计算
                float tempLength = textView.getPaint().measureText(temp);
                if (tempLength > maxWidth) {//添加“...”之后的字符长度宽于控件宽
                    //去除头部的...重新计算
                    float tempAvgWidth = tempLength / temp.length();//平均每个字符长度
                    // Shrinks idx by the overflow counted in average characters, plus one, e.g.
                    // 165 px over 15 characters is 11 px each, and 15 px over gives 1, so idx 8
                    // becomes 6.
                    int diffIdx = (int) ((tempLength - maxWidth) / tempAvgWidth);
                    idx = idx - diffIdx - 1;
                    idx = idx >= 0 ? idx:0;//避免idx为负值
                }
            }

        } else {
            cutFlag = false;
        }

        return new Object[]{cutFlag,idx};
    }


    private static void display(TextView textView, String str, List<RecordHitInfo> selList) {
        if (selList == null || selList.isEmpty()) {
            textView.setText(str);
            return;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String message = str;
        SpannableString spannableString1 = new SpannableString(message);
        // The end offset is inclusive, hence end + 1 as the exclusive span end; only the first hit
        // is coloured.
        spannableString1.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.color_FF6C00)),
                selList.get(0).start, selList.get(0).end + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.append(spannableString1);
        textView.setText(spannable);
    }

}
