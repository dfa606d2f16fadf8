/*
 * Feeds a GridView from a list of emoji entries. Each cell shows the emoji picture looked up by
 * the entry's tag, with the tag as its label. A recycled cell is reused as it is, and its two
 * views are looked up again on every bind because no holder is kept.
 */
package com.ixtavan.ei.message.widget.viewpager.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.emoji.EmojiManager;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;

import java.util.List;

/**
 * The long-press menu's "more" grid: every quick-comment emoji, its picture over its text.
 */
public class PopMoreGridViewAdapter extends BaseAdapter {
    private final List<EntryLoader.Entry> list;
    private final Context context;

    public PopMoreGridViewAdapter(Context context, List<EntryLoader.Entry> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_long_touch_pop_gridview_item, null);
        }
        // The tag is both the key passed to EmojiManager and the label text.
        EntryLoader.Entry entry = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(EmojiManager.getDrawable(context, entry.tag));
        ((TextView) convertView.findViewById(R.id.label)).setText(entry.tag);
        return convertView;
    }
}
