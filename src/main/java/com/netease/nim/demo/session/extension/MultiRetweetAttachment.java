/*
 * Holds and serialises a merged-forward message. The full constructor fills every field for
 * sending, and CustomAttachParser uses the no-argument one before parseData fills the fields from
 * received JSON; packData writes the same keys back. Senders and digests are kept as two parallel
 * lists that become one JSON array of sender and message pairs, so entry i of each list belongs
 * together.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.DemoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * A merged forward: the uploaded file of the forwarded messages (its URL, MD5, whether compressed
 * or RC4-encrypted and the key), the session it came from, and up to four senders and digests shown
 * in the bubble.
 */
public class MultiRetweetAttachment extends CustomAttachment {

    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_SESSION_NAME = "sessionName";
    private static final String KEY_URL = "url";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_COMPRESSED = "compressed";
    private static final String KEY_ENCRYPTED = "encrypted";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_MESSAGE_ABSTRACT = "messageAbstract";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_MESSAGE = "message";

    private String sessionID;
    private String sessionName;
    private String url;
    private String md5;
    private boolean compressed;
    private boolean encrypted;
    private String password;
    /**
     * Both lists start empty, and every assignment below replaces null with a new list, so the
     * getters and packData never see a null list.
     */
    private List<String> senderNames = new ArrayList<>();
    private List<String> messageAbstracts = new ArrayList<>();

    public MultiRetweetAttachment() {
        super(CustomAttachmentType.MultiRetweet);
    }

    public MultiRetweetAttachment(String sessionID, String sessionName, String url, String md5, boolean compressed,
                                  boolean encrypted, String password, List<String> senderNames, List<String> messageAbstracts) {
        this();
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.url = url;
        this.md5 = md5;
        this.compressed = compressed;
        this.encrypted = encrypted;
        this.password = password;
        // The given lists are stored as they are, not copied, so the caller's later changes show
        // up in this attachment; null becomes an empty list.
        this.senderNames = senderNames == null ? new ArrayList<>() : senderNames;
        this.messageAbstracts = messageAbstracts == null ? new ArrayList<>() : messageAbstracts;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getPassword() {
        return password;
    }

    public List<String> getSenderNames() {
        return senderNames;
    }

    public List<String> getMessageAbstracts() {
        return messageAbstracts;
    }

    /**
     * Gives the same fixed text for every merged forward, whatever it contains.
     */
    public String getContent() {
        return DemoCache.getContext().getString(R.string.msg_type_multi_retweet);
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionID = data.getString(KEY_SESSION_ID);
        sessionName = data.getString(KEY_SESSION_NAME);
        url = data.getString(KEY_URL);
        md5 = data.getString(KEY_MD5);
        // Absent flags read as false.
        compressed = data.getBooleanValue(KEY_COMPRESSED);
        encrypted = data.getBooleanValue(KEY_ENCRYPTED);
        password = data.getString(KEY_PASSWORD);
        // The lists are rebuilt, not appended to, so parsing twice does not duplicate entries; a
        // missing array leaves both lists empty.
        senderNames = new ArrayList<>();
        messageAbstracts = new ArrayList<>();
        JSONArray items = data.getJSONArray(KEY_MESSAGE_ABSTRACT);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each array element fills both lists at once, which keeps them the same length; a
                // missing sender or message is added as null.
                senderNames.add(item.getString(KEY_SENDER));
                messageAbstracts.add(item.getString(KEY_MESSAGE));
            }
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_SESSION_ID, sessionID);
        data.put(KEY_SESSION_NAME, sessionName);
        data.put(KEY_URL, url);
        data.put(KEY_MD5, md5);
        data.put(KEY_COMPRESSED, compressed);
        data.put(KEY_ENCRYPTED, encrypted);
        data.put(KEY_PASSWORD, password);
        JSONArray items = new JSONArray();
        // Only as many pairs as the shorter list holds are written: 3 senders and 2 digests give 2
        // items, and the third sender is dropped.
        for (int i = 0; i < Math.min(senderNames.size(), messageAbstracts.size()); i++) {
            JSONObject item = new JSONObject();
            item.put(KEY_SENDER, senderNames.get(i));
            item.put(KEY_MESSAGE, messageAbstracts.get(i));
            items.add(item);
        }
        // The array is written even when it is empty, so sent JSON always has this key.
        data.put(KEY_MESSAGE_ABSTRACT, items);
        return data;
    }
}
