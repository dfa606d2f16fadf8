/*
 * SAX handler that reads an emoticon XML asset and fills a map and a list the caller owns. load
 * opens the asset and parses it. startElement remembers the title and hasGif flag of the latest
 * Catalog element, and each Emoticon after it becomes an Entry keyed by its tag. Entries in the
 * catalog titled data are also appended to the default list. Catalog state lives in fields between
 * callbacks, so the order of elements in the XML matters.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EntryLoader extends DefaultHandler {

    /**
     * One emoticon: its id, text tag, asset path and whether its catalog has GIFs.
     */
    public static class Entry {

        public String ID;
        public String tag;
        public String assetPath;
        public boolean hasGif;

        Entry(String id, String tag, String assetPath) {
            this.ID = id;
            this.tag = tag;
            this.assetPath = assetPath;
        }

        public Entry(String id, String tag, String assetPath, boolean hasGif) {
            this(id, tag, assetPath);
            this.hasGif = hasGif;
        }
    }

    private final Context context;
    private final String assetPath;
    /**
     * Duplicate tags overwrite the earlier entry.
     */
    private final Map<String, Entry> text2entry;
    private final List<Entry> defaultEntries;
    /**
     * Emoticons before any Catalog element get an empty catalog in their path.
     */
    private String catalog = "";
    private final String dir;
    private boolean hasGif;

    public EntryLoader(Context context, String assetPath, Map<String, Entry> text2entry, List<Entry> defaultEntries, String dir) {
        this.context = context;
        this.assetPath = assetPath;
        this.text2entry = text2entry;
        this.defaultEntries = defaultEntries;
        this.dir = dir;
    }

    /**
     * Parse and IO errors are only printed; entries added before a failure stay in the
     * collections.
     */
    void load() {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            Xml.parse(is, Xml.Encoding.UTF_8, this);
        } catch (IOException | SAXException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        if (localName.equals("Catalog")) {
            catalog = attributes.getValue(uri, "Title");
            // Defaults to false when the attribute is absent, so an earlier catalog's flag does
            // not carry over.
            if (attributes.getIndex(uri, "hasGif") != -1) {
                hasGif = Boolean.parseBoolean(attributes.getValue(uri, "hasGif"));
            } else {
                hasGif = false;
            }
        } else if (localName.equals("Emoticon")) {
            String iTag = attributes.getValue(uri, "Tag");
            String iFile = attributes.getValue(uri, "File");
            String id = attributes.getValue(uri, "ID");
            // Example: dir "emoji/", catalog "data" and File "a.png" give "emoji/data/a.png".
            Entry entry = new Entry(id, iTag, dir + catalog + "/" + iFile, hasGif);
            text2entry.put(entry.tag, entry);
            // A null defaultEntries skips the default list.
            if (catalog.equals("data") && defaultEntries != null) {
                defaultEntries.add(entry);
            }
        }
    }

}
