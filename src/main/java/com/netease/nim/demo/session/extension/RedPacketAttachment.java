/*
 * Carries a red packet inside a message and turns it to and from JSON under four keys. The setters
 * fill it before sending. getContent builds the notification text, and checkGiftStatus asks the
 * red packet API about the packet by its id.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.RedPacketApiRepository;
import com.ixtavan.ei.message.data.vo.RedPacketCheckStatusBean;
import com.ixtavan.ei.message.data.vo.RedPacketInfoRequest;
import com.netease.nim.demo.DemoCache;

import io.reactivex.Observable;

/**
 * A red packet: its id, greeting and cover pictures.
 */
public class RedPacketAttachment extends CustomAttachment {

    private static final String KEY_ID = "redPacketId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_HEADER_URL = "headerUrl";
    private static final String KEY_BODY_URL = "bodyUrl";

    private long rpId;
    private String rpTitle;
    private String headerUrl;
    private String bodyUrl;

    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    public long getRpId() {
        return rpId;
    }

    public void setRpId(long rpId) {
        this.rpId = rpId;
    }

    public String getRpTitle() {
        return rpTitle;
    }

    public void setRpTitle(String rpTitle) {
        this.rpTitle = rpTitle;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    /** The status bar prefix and the greeting. */
    public String getContent() {
        String prefix = DemoCache.getContext().getString(R.string.nim_status_bar_redpacket_message);
        // A missing greeting gives just the prefix, not the text "null" that plain concatenation
        // would add.
        return rpTitle == null ? prefix : prefix + rpTitle;
    }

    /** Asks the backend whether this red packet can still be opened. */
    public Observable<RedPacketCheckStatusBean> checkGiftStatus() {
        // Uses whatever id the attachment holds at call time, so the id has to be set or parsed
        // first.
        return RedPacketApiRepository.Companion.getInstance().checkGiftStatus(new RedPacketInfoRequest(rpId));
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLongValue gives 0 when the id is missing, so checkGiftStatus would then ask about id
        // 0.
        rpId = data.getLongValue(KEY_ID);
        rpTitle = data.getString(KEY_TITLE);
        headerUrl = data.getString(KEY_HEADER_URL);
        bodyUrl = data.getString(KEY_BODY_URL);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // The id is written as a JSON number, which getLongValue reads back on the receiving side.
        data.put(KEY_ID, rpId);
        data.put(KEY_TITLE, rpTitle);
        data.put(KEY_HEADER_URL, headerUrl);
        data.put(KEY_BODY_URL, bodyUrl);
        return data;
    }
}
