/*
 * Holds a lazily created single instance that uses EntryLoader to load comment.xml from the emoji
 * asset folder into two static collections: a map keyed by ID and a default list. The constructor
 * clears both before loading, so they reflect a single parse, and the getters return the live
 * collections.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.content.Context;
import android.util.ArrayMap;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry;

import java.util.ArrayList;
import java.util.List;

public class QuickCommentDataManager {

    /**
     * 目录
     */
    private static final String DIR = "emoji/";

    private static QuickCommentDataManager instance;

    /**
     * key:name of EmotionId
     */
    private static final ArrayMap<String, Entry> text2entry = new ArrayMap<>();

    /**
     * 多项数据集合
     */
    private static final List<Entry> defaultEntries = new ArrayList<>();

    private QuickCommentDataManager() {
        text2entry.clear();
        defaultEntries.clear();
        loadData();
    }

    public static QuickCommentDataManager getInstance(){
        if(instance == null){
            instance = new QuickCommentDataManager();
        }
        return instance;
    }

    /**
     * 加载本地资源
     */
    private void loadData() {
        Context context = NimUIKit.getContext();
        // The same folder is both the asset path prefix and the base for each entry's file path.
        EntryLoader entryLoader = new EntryLoader(context, DIR + "comment.xml", text2entry, defaultEntries, DIR);
        entryLoader.load();
    }

    /**
     * 获取默认EmojiEntry集合
     *
     * @return List
     */
    public List<Entry> getDefaultEntries() {
        return defaultEntries;
    }

    /**
     * 通过quickCommentId获取对应CommentEntry
     *
     * @param quickCommentId String
     * @return CommentEntry
     */
    public Entry getEmojiListById(String quickCommentId) {
        // Returns null for an ID that no Emoticon element declared.
        return text2entry.get(quickCommentId);
    }

}
