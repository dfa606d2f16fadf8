/*
 * Reads chat text into a message type plus name, key and url, builds the bracketed strings it
 * reads, and maps a parsed message onto LPMessageDataModel. Only text wrapped in square brackets
 * is recognised: [img:url], [emoji:name|url], [emoji:key] or a bare [key]. The static parse() path
 * analyzes with init true, so bare keys stay text. An instance built from an expression list is
 * reused through parseMessage or getDataFromContent, which reset every field first, so the
 * instance holds only its latest result.
 */
package com.zenberix.livecore.utils;

import android.text.TextUtils;

import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPMessageDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LPChatMessageParser {

    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_EMOJI = 1;
    public static final int MESSAGE_TYPE_EMOJI_WITH_NAME = 2;
    public static final int MESSAGE_TYPE_IMG = 3;

    /**
     * Built-in keys accepted for a bare [key] that is absent from the expression map; such a match
     * sets the key but leaves url null.
     */
    private static List<String> emojiList = new ArrayList<>();

    static {
        emojiList.add("wx");
        emojiList.add("hk");
        emojiList.add("dy");
        emojiList.add("pz");
        emojiList.add("hx");
        emojiList.add("dk");
        emojiList.add("tp");
        emojiList.add("yw");
        emojiList.add("jy");
        emojiList.add("lh");
        emojiList.add("cb");
        emojiList.add("fz");
        emojiList.add("yu");
        emojiList.add("se");
        emojiList.add("wy");
        emojiList.add("sh");
    }

    /**
     * -1 means nothing has been analyzed yet; parseMessage restores it before each run.
     */
    private int type = -1;
    private String message;
    private String name;
    private String url;
    private String key;
    /**
     * Maps an expression key to its url; a later entry with the same key replaces the earlier one.
     */
    private HashMap<String, String> hmEmojiServer;

    public LPChatMessageParser(List<LPExpressionModel> expressions) {
        hmEmojiServer = new HashMap<>();
        if (expressions == null) return;
        for (LPExpressionModel expressionModel : expressions) {
            hmEmojiServer.put(expressionModel.key, expressionModel.getUrl());
        }
    }

    /**
     * Used by parse(); the expression map starts empty with this constructor.
     */
    private LPChatMessageParser(String message) {
        hmEmojiServer = new HashMap<>();
        this.message = message;
        analyzeMessage(message, true);
    }

    /**
     * message must be non-null. init true turns off the bare [key] lookup. A branch sets only its
     * own fields, so callers clear the old values first, as parseMessage does.
     */
    private void analyzeMessage(String message, boolean init) {

        if (!message.startsWith("[") || !message.endsWith("]")) {
            type = MESSAGE_TYPE_TEXT;
            return;
        }

        // Strips the outer brackets; "[]" gives an empty key, which ends up as text.
        String key = message.substring(1, message.length() - 1);

        // 过滤消息 [ ]
        if (message.startsWith("[") && message.endsWith("]")) {
            key = message.substring(1, message.length() - 1);
        }

        // 图文混排
        if (key.startsWith("emoji:")) {
            if (key.contains("|")) {
                //表情内容 [emoji:name|http://xxx]
                type = MESSAGE_TYPE_EMOJI_WITH_NAME;
                name = key.substring(6, key.indexOf("|"));
                url = key.substring(key.indexOf("|") + 1);
            }else {
                String decKey = key.substring(6);
                // 表情内容 [emoji:wx]
                this.key = decKey;
                // The key is kept even when this lookup fails, so a text result for [emoji:zz]
                // still reports key zz.
                if (hmEmojiServer.containsKey(decKey)) {
                    // 可获取缓存(该表情存在）
                    type = MESSAGE_TYPE_EMOJI;
                    url = (hmEmojiServer.get(decKey));
                } else {
                    // 不可获取缓存(该表情不存在，则当文本处理）
                    type = MESSAGE_TYPE_TEXT;
                }
            }
        } else if (key.startsWith("img:")) {
            // 图片内容 [img:http://xxx]
            type = MESSAGE_TYPE_IMG;
            url = (key.substring(4));
        } else {
            // The expression map is checked before the built-in list, so a key in both gets the
            // map's url.
            if (hmEmojiServer.containsKey(key) && !init) {
                // 表情内容 [wx]
                type = MESSAGE_TYPE_EMOJI;
                this.key = key;
                url = (hmEmojiServer.get(key));
            } else if (emojiList.contains(key) && !init) {
                // 默认表情
                type = MESSAGE_TYPE_EMOJI;
                this.key = key;
            } else {
                type = MESSAGE_TYPE_TEXT;
            }
        }
    }

    public static void main(String[] argv) {
        //========== 测试图片 ============================
        LPChatMessageParser parser = parse("[img:" + "http://sdfsdfsfdsfdsfdsf/sdfsdfs.dsf]");

        System.out.println("name" + parser.getName());
        System.out.println("key" + parser.getKey());
        System.out.println("type" + parser.getType());
        System.out.println("url" + parser.getUrl());
    }
    /**
     * 解析消息内容
     */
    public static LPChatMessageParser parse(String message) {
        return new LPChatMessageParser(message);
    }
    /**
     * 表情混排消息，名字|表情
     */
    public static String toEmojiAvecName(String key, String url) {
        return "[emoji:" + key + "|" + url + "]";
    }
    /**
     * 图片消息
     */
    public static String toImageMessage(String url) {
        return "[img:" + url + "]";
    }
    /**
     * 从消息内容获取管理端的数据结构
     */
    public LPMessageDataModel getDataFromContent(String content, int width, int height, String name) {
        // init false, so bare [key] forms are matched against the expressions and the built-in
        // list.
        parseMessage(content, false);

        // Only emoji and image messages produce a model; all other results give null.
        if (type == MESSAGE_TYPE_TEXT || type == MESSAGE_TYPE_EMOJI_WITH_NAME) return null;

        LPMessageDataModel data = new LPMessageDataModel();
        if (type == MESSAGE_TYPE_EMOJI) {
            data.type = "emoji";
            data.key = key;
            data.title = name;
            if(!TextUtils.isEmpty(name)) {
                data.url = url;
            }
        } else if (type == MESSAGE_TYPE_IMG) {
            data.type = "image";
            data.url = url;
            data.height = height;
            data.width = width;
        }
        return data;
    }

    public String getKey() {
        return key;
    }
    public String getMessage() {
        return message;
    }
    public String getName() {
        return name;
    }
    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }

    /**
     * b is passed on as init.
     */
    public void parseMessage(String message, boolean b) {
        this.message = message;
        this.name = null;
        this.url = null;
        this.key = null;
        this.type = -1;
        this.analyzeMessage(message, b);
    }

    /**
     * Adds to the current map without clearing it; a null list changes nothing.
     */
    public void setExpressions(List<LPExpressionModel> expressions) {
        if (expressions == null) return;
        for (LPExpressionModel expressionModel : expressions) {
            hmEmojiServer.put(expressionModel.key, expressionModel.getUrl());
        }
    }
}
