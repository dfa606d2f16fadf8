package com.netease.nim.demo.session.extension;

import e.a.b.e_2;

public class MarkdownAttachment extends CustomAttachment {

    private final String KEY_BODY = "body";
    private final String KEY_SUMMARY = "summary";

    private String markdownBody;
    private String markdownSummary;

    /**
     * Package-private, so only code in this package can create one.
     */
    MarkdownAttachment() {
        super(24);
    }

    /**
     * Never returns null. A missing summary yields an empty string.
     */
    public String getContent() {
        return markdownSummary != null ? markdownSummary : "";
    }

    public String getMarkdownBody() {
        return markdownBody;
    }

    @Override
    protected e_2 packData() {
        e_2 data = new e_2();
        data.put(KEY_BODY, markdownBody);
        data.put(KEY_SUMMARY, markdownSummary);
        return data;
    }

    @Override
    protected void parseData(e_2 data) {
        markdownBody = data.Q(KEY_BODY);
        markdownSummary = data.Q(KEY_SUMMARY);
    }

}
