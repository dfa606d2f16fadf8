package com.valravia.android.zenberix_basesdk.Emoji;

/**
 * One built-in emoji: its key, Chinese and English names, the text it stands for, and its image.
 */
public class LocalEmojiModel {
    private final String key;
    private final String name;
    private final String nameEn;
    private final String text;
    private final String url;

    public LocalEmojiModel(String key, String name, String nameEn, String text, String url) {
        this.key = key;
        this.name = name;
        this.nameEn = nameEn;
        this.text = text;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
