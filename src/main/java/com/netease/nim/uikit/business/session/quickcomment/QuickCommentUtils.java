/*
 * Static helpers around a message's quick-comment data. hasQuickCommentFromMe reads the same
 * local-extension JSON the helper renders, to decide whether the current account already left a
 * given reply type. isTouchNsv hit-tests a screen point against expanded name lists inside the
 * item's flexbox. notifyMessageFragmentUpdate sorts fresh SDK results by time and posts them on
 * EventBus, keyed by message UUID.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavan.ei.common.event.QuickCommentAddOrDelEvent;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.EmojiReplayCommentTextView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class QuickCommentUtils {

    /**
     * 判断当前回贴是否来自自己
     *
     * @param currentMsg IMMessage
     * @param checkedId  long
     * @return true or false
     */
    public static boolean hasQuickCommentFromMe(IMMessage currentMsg, long checkedId) {

        Map<String, Object> localExtension = currentMsg.getLocalExtension();

        // A missing extension, a missing key, or a value that does not parse into a non-empty
        // array all mean false.
        if (localExtension == null)
            return false;

        Object quickCommentJson = localExtension.get("quickComment");

        if (quickCommentJson == null) {
            return false;
        }

        ArrayList<JSONObject> quickCommentOptions = null;

        try {
            quickCommentOptions = JSON.parseObject(quickCommentJson.toString(),
                    ArrayList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quickCommentOptions == null || quickCommentOptions.isEmpty()) {
            return false;
        }

        for (JSONObject quickCommentOption : quickCommentOptions) {

            if (!quickCommentOption.containsKey("replyType") || !quickCommentOption.containsKey("fromAccount"))
                continue;

            long replyType = quickCommentOption.getLongValue("replyType");
            String account = quickCommentOption.getString("fromAccount");

            // Matches only when both the type and the account agree; a comment of that type by
            // someone else does not count.
            if (checkedId == replyType && TextUtils.equals(account, NimUIKit.getAccount())) {
                return true;
            }

        }


        return false;
    }


    /**
     * x and y must be screen coordinates, since they are compared against getLocationOnScreen.
     */
    public static boolean isTouchNsv(View itemView, float x, float y) {


        ViewGroup itemGroup = (ViewGroup) itemView.findViewById(R.id.message_item_quick_comment_flexboxlayout);

        if (itemGroup == null) {
            return false;
        }

        for (int i = 0; i < itemGroup.getChildCount(); i++) {
            View child = itemGroup.getChildAt(i);

            EmojiReplayCommentTextView nsv =
                    child.findViewById(R.id.reply_item_name_lists);

            // Only name views not in closed mode whose line count exceeds their max lines are
            // tested; others never claim the touch.
            if (nsv != null && !nsv.isClosedMode() && nsv.getLineCount() > nsv.getMaxLines()) {

                int[] location = new int[2];
                nsv.getLocationOnScreen(location);
                int nsvWidth = nsv.getMeasuredWidth();
                int nsvHeight = nsv.getMeasuredHeight();

                // Bounds are inclusive: a view at (100, 200) measuring 50 by 30 accepts x from 100
                // to 150 and y from 200 to 230.
                boolean touchNsv = x >= location[0] && x <= (location[0] + nsvWidth)
                        && y >= location[1] && y <= (location[1] + nsvHeight);

                if (touchNsv) {

                    return true;
                }
            }

        }


        return false;
    }

    public static void notifyMessageFragmentUpdate(IMMessage imMessage, QuickCommentOptionWrapper quickCommentOptionWrapper) {

        if (quickCommentOptionWrapper == null || imMessage == null) {
            return;
        }

        // Results whose key UUID differs from this message's are dropped, so one query's answer
        // cannot update another item.
        if (!TextUtils.equals(quickCommentOptionWrapper.getKey().getUuid(), imMessage.getUuid()))
            return;

        ArrayList<QuickCommentOption> quickCommentLists = quickCommentOptionWrapper.getQuickCommentList();

        if (quickCommentLists != null) {
            //排序
            Collections.sort(quickCommentLists, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));

            EventBus.getDefault().post(
                    new QuickCommentAddOrDelEvent(imMessage.getUuid(),
                            JSON.toJSONString(quickCommentLists))
            );
        }
    }

}
