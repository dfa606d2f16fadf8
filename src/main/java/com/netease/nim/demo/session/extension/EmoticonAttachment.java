/*
 * Wraps a collected emoticon item as a custom message payload. packData copies six properties of
 * the item into a flat JSON object, and parseData rebuilds the item through fastjson's bean
 * mapping. The round trip therefore depends on these key names matching the item's property names.
 * getContent returns a fixed localized label and uses nothing from the item.
 */
package com.netease.nim.demo.session.extension;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.netease.nim.demo.DemoCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
/**
 * 收藏表情自定义消息
 */
public class EmoticonAttachment extends CustomAttachment {
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_ORIGINALURL = "originalUrl";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";


    private CollectionEmoticonItem collectionEmoticonInfo;

    public EmoticonAttachment() {
        super(44);
    }

    public EmoticonAttachment(CollectionEmoticonItem collectionEmoticonInfo) {
        super(44);
        this.collectionEmoticonInfo = collectionEmoticonInfo;
    }

    public CollectionEmoticonItem getCollectionEmoticonInfo() {
        return collectionEmoticonInfo;
    }

    public String getContent() {
        return DemoCache.getContext().getString(R.string.nim_status_bar_emoticon_message);
    }

    /**
     * Needs collectionEmoticonInfo to be set, because the no-arg constructor leaves it null until
     * parseData runs.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, collectionEmoticonInfo.getId());
        data.put(KEY_URL, collectionEmoticonInfo.getUrl());
        data.put(KEY_ORIGINALURL, collectionEmoticonInfo.getOriginalUrl());
        data.put(KEY_EXTENSION, collectionEmoticonInfo.getExtension());
        data.put(KEY_WIDTH, collectionEmoticonInfo.getWidth());
        data.put(KEY_HEIGHT, collectionEmoticonInfo.getHeight());
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson matches each key to a CollectionEmoticonItem property by name, so renaming a
        // key constant breaks the read side.
        this.collectionEmoticonInfo = JSON.toJavaObject(data, CollectionEmoticonItem.class);
    }
}
