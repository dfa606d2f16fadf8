/*
 * Carries a sticker reference inside a message and turns it to and from JSON under the catalog and
 * chartlet keys. The two-argument constructor fills it for sending, and parseData fills an empty
 * one on receipt.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.DemoCache;

/**
 * A sticker: its catalog and its chartlet (the picture's name in the catalog).
 */
public class StickerAttachment extends CustomAttachment {

    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    private String catalog;
    private String chartlet;

    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
    }

    public StickerAttachment(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }

    public String getContent() {
        // The same text for every sticker, whatever its catalog or picture.
        return DemoCache.getContext().getString(R.string.nim_status_bar_sticker_message);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys leave the field null.
        catalog = data.getString(KEY_CATALOG);
        chartlet = data.getString(KEY_CHARTLET);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CATALOG, catalog);
        data.put(KEY_CHARTLET, chartlet);
        return data;
    }
}
