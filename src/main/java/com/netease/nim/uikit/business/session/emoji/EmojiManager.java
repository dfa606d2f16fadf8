/*
 * Lazily loads the emoji definitions from the asset XML into a tag-to-entry map and an ordered
 * display list, then turns tags into drawables. Every public lookup except getPattern calls load
 * first. Decoded bitmaps are cached by asset path, so repeated tags share one bitmap, while each
 * call wraps it in a new drawable.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set from assets/emoji/emoji.xml: tags like "[微笑]" and their pictures.
 */
public class EmojiManager {

    private static final String EMOT_DIR = "emoji/";

    /**
     * Matches a bracketed run of one to eight characters with no brackets inside; a match counts
     * as an emoji only if the map has it.
     */
    private static final Pattern pattern = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    private static final Map<String, EntryLoader.Entry> text2entry = new HashMap<>();
    private static final List<EntryLoader.Entry> defaultEntries = new ArrayList<>();
    /**
     * Holds up to 64 bitmaps, counted per entry.
     */
    private static final LruCache<String, Bitmap> drawableCache = new LruCache<>(64);
    private static boolean loaded;

    private static synchronized void load() {
        // Without a context nothing loads and the next call tries again; once loading starts,
        // loaded stays true.
        if (!loaded && NimUIKit.getContext() != null) {
            loaded = true;
            new EntryLoader(NimUIKit.getContext(), EMOT_DIR + "emoji.xml", text2entry, defaultEntries, EMOT_DIR).load();
        }
    }

    public static Pattern getPattern() {
        return pattern;
    }

    public static int getDisplayCount() {
        load();
        return defaultEntries.size();
    }

    public static String getDisplayText(int index) {
        load();
        // Indices outside the display list give null.
        return index >= 0 && index < defaultEntries.size() ? defaultEntries.get(index).tag : null;
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        String text = getDisplayText(index);
        return text == null ? null : getDrawable(context, text);
    }

    /** The picture of an emoji tag, or null when the tag is none. */
    public static Drawable getDrawable(Context context, String text) {
        load();
        EntryLoader.Entry entry = text2entry.get(text);
        if (entry == null) {
            return null;
        }
        Bitmap cache = drawableCache.get(entry.assetPath);
        if (cache == null) {
            try (InputStream is = context.getAssets().open(entry.assetPath)) {
                cache = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                return null;
            }
            // A stream that does not decode gives null and is not cached.
            if (cache == null) {
                return null;
            }
            drawableCache.put(entry.assetPath, cache);
        }
        return new BitmapDrawable(context.getResources(), cache);
    }
}
