/*
 * Carries a markdown body and a summary as a custom message payload under the keys "body" and
 * "summary"; the summary also serves as the preview text.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
public class MarkdownAttachment extends CustomAttachment {

    private final String KEY_BODY = "body";
    private final String KEY_SUMMARY = "summary";

    private String markdownBody;
    private String markdownSummary;

    /**
     * Package-private, so instances are created inside this package, and their fields are set only
     * by parseData.
     */
    MarkdownAttachment() {
        super(24);
    }

    public String getContent() {
        return markdownSummary != null ? markdownSummary : "";
    }

    public String getMarkdownBody() {
        return markdownBody;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_BODY, markdownBody);
        data.put(KEY_SUMMARY, markdownSummary);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        markdownBody = data.getString(KEY_BODY);
        markdownSummary = data.getString(KEY_SUMMARY);
    }

}
