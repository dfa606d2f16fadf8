/*
 * Feeds a GridView from a list of GridViewItem, one cell per item showing its name and its image
 * resource. Cells are recycled: each new cell caches its two views in a ViewHolder stored as the
 * view's tag, and a recycled cell takes them from there.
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

import java.util.List;

/**
 * GridView的Adapter: the long-press menu's actions, an icon over a label each.
 */
public class PopGridViewAdapter extends BaseAdapter {
    private final List<GridViewItem> list;
    private final Context context;

    public PopGridViewAdapter(Context context, List<GridViewItem> list) {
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
        // The position serves as the id because the items carry none of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cell is inflated with no parent, so the grid lays it out.
            convertView = LayoutInflater.from(context).inflate(R.layout.message_long_touch_pop_gridview_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.icon);
            holder.textView = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            // A recycled cell always carries the holder set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        GridViewItem item = list.get(position);
        holder.textView.setText(item.name);
        // item.id is passed as a drawable resource id.
        holder.imageView.setImageResource(item.id);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
