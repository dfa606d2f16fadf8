/*
 * Parses an XML asset with SAX into Entry objects, filling a map and a list supplied by the
 * caller. load() opens the asset and feeds it back into this handler, so startElement runs once
 * per element. Each Catalog element sets the title and isHead flag that later Emoticon elements
 * inherit until the next Catalog. Every Emoticon becomes an Entry keyed by its ID, and only those
 * under a non-head catalog also go to the default list.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.content.Context;
import android.util.Xml;

import com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Quick comment xml解析
 *
 */
public class EntryLoader extends DefaultHandler {

    private final Context context;

    private final String assetPath;

    private final Map<String, Entry> text2entry;

    private final List<Entry> defaultEntries;

    private final String dir;

    /**
     * Title of the most recent Catalog element, used as the folder part of each entry's path; e.g.
     * dir "emoji/", catalog "x" and File "a.png" give "emoji/x/a.png".
     */
    private String catalog = "";

    private boolean isHead;

    public EntryLoader(Context context, String assetPath, Map<String, Entry> text2entry,
                       List<Entry> defaultEntries, String dir) {
        this.context = context;
        this.assetPath = assetPath;
        this.text2entry = text2entry;
        this.defaultEntries = defaultEntries;
        this.dir = dir;
    }

    /**
     * Parse errors are only printed, so the map and list keep whatever entries were read before
     * the failure; the stream is closed in every case.
     */
    void load() {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            // sax
            Xml.parse(inputStream, Xml.Encoding.UTF_8, this);
        } catch (IOException | SAXException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startElement(final String uri, final String localName, String qName, final Attributes attributes) {
        if (localName.equals("Catalog")) {
            catalog = attributes.getValue(uri, "Title");
            int index = attributes.getIndex(uri, "isHead");
            if(index != -1){
                isHead = Boolean.parseBoolean(attributes.getValue(uri, "isHead"));
            } else {
                isHead = false;
            }
        } else if (localName.equals("Emoticon")) {
            String tag = attributes.getValue(uri, "Tag");
            String file = attributes.getValue(uri, "File");
            String id = attributes.getValue(uri, "ID");
            Entry entry = new Entry(id, tag, dir + catalog + "/" + file,isHead);
            // A later entry with the same ID replaces the earlier one in the map, while the
            // default list still holds the earlier one if it was added.
            text2entry.put(entry.ID, entry);
            if (!isHead) {
                defaultEntries.add(entry);
            }
        }
    }
}
