/*
 * Feeds a list of MenuItem2 entries into a ListView, inflating one row per item and reusing rows
 * through a ViewHolder kept in each row's tag. Each row shows the item's title, and isChecked
 * picks either the normal or the selected icon and text color. setActivity pushes the live
 * activity into every item so that their execute actions can reach it.
 */
package com.baijiahulian.live.ui.extramenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.activity.LiveActivity;

import java.util.List;

public class ExtraMenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied, so the dialog that builds it can map click
     * positions straight onto the same items.
     */
    private List<MenuItem2> items;

    public ExtraMenuAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds a row's two child views so that a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Checked items get the selected icon and checked text color, others the normal ones; an icon
     * id of 0 or less leaves the image view as it was, while the title and color are always set.
     */
    private void bindItem(ViewHolder viewHolder, int position) {
        MenuItem2 item = getItem(position);
        if (item == null)
            return;
        if (!item.isChecked()) {
            int iconRes = item.getIconRes();
            if (iconRes > 0) {
                viewHolder.icon.setImageResource(iconRes);
            }
            viewHolder.title.setText(item.getTitle());
            viewHolder.title.setTextColor(context.getResources().getColor(ColorIds.menu_text_normal));
        } else {
            int selectedIconRes = item.getSelectedIconRes();
            if (selectedIconRes > 0) {
                viewHolder.icon.setImageResource(selectedIconRes);
            }
            viewHolder.title.setText(item.getTitle());
            viewHolder.title.setTextColor(context.getResources().getColor(ColorIds.menu_text_checked));
        }
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse; the holder is stored as the tag so
        // the else branch can fetch it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.item_extra_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(IdRes.menu_item_icon);
            viewHolder.title = convertView.findViewById(IdRes.menu_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindItem(viewHolder, position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because the items carry no id of their own.
        return position;
    }

    /**
     * Must run after the item list is filled and before any row is clicked, since every shown
     * item's execute does nothing while its activity is null.
     */
    public void setActivity(LiveActivity activity) {
        for (MenuItem2 item : items) {
            item.setActivity(activity);
        }
    }
}
