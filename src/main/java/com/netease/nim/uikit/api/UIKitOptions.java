package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.media.record.RecordType;

/**
 * Options of the chat UI, set once at init.
 */
public class UIKitOptions {
    /** Message bubbles (drawable resources; 0 keeps the item's own background). */
    public int messageLeftBackground = 0;
    public int messageRightBackground = 0;
    public int messageLeftOrangeBackground = 0;
    public int picturesLeftMessageBackground = 0;
    public int picturesRightMessageBackground = 0;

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
