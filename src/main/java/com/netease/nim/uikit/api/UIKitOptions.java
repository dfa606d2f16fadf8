package com.netease.nim.uikit.api;

import com.ixtavan.ei.message.R;
import com.netease.nimlib.sdk.media.record.RecordType;

/**
 * Options of the chat UI, set once at init.
 */
public class UIKitOptions {
    /** Message bubbles (drawable resources; 0 draws none). */
    public int messageLeftBackground = R.drawable.nim_message_left_bubble;
    public int messageRightBackground = R.drawable.nim_message_right_bubble;
    public int messageLeftOrangeBackground = R.drawable.nim_message_left_orange_bubble;
    public int picturesLeftMessageBackground = R.drawable.nim_message_left_bubble;
    public int picturesRightMessageBackground = R.drawable.nim_message_right_bubble;

    /** Messages loaded per page of history. */
    public int messageCountLoadOnce = 20;

    /** Read receipts are sent and shown. */
    public boolean shouldHandleReceipt = true;

    /** @-mentions in teams and of robots. */
    public boolean aitEnable = true;
    public boolean aitTeamMember = true;
    public boolean aitIMRobot = true;

    /** Voice messages: format and longest recording in seconds. */
    public RecordType audioRecordType = RecordType.AAC;
    public int audioRecordMaxTime = 60;

    public static UIKitOptions buildForDemo() {
        return new UIKitOptions();
    }
}
