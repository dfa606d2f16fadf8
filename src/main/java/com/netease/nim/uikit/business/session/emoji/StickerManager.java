package com.netease.nim.uikit.business.session.emoji;

/**
 * The stickers the app ships, one folder per category under assets/sticker/. A sticker message
 * names its category (catalog) and picture (chartlet).
 */
public class StickerManager {

    private static final String STICKER_DIR = "sticker/";

    private static StickerManager instance;

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * The picture of a sticker, as a URI Glide loads; null when the message names none. A name
     * without an extension takes the one of the given mime type (image/gif: .gif).
     */
    public String getStickerUri(String categoryName, String stickerName, String mimeType) {
        if (categoryName == null || stickerName == null) {
            return null;
        }
        String file = stickerName;
        if (!file.contains(".") && mimeType != null && mimeType.contains("/")) {
            file += "." + mimeType.substring(mimeType.indexOf('/') + 1);
        }
        return "file:///android_asset/" + STICKER_DIR + categoryName + "/" + file;
    }
}
