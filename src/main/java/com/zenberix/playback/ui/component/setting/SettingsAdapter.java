/*
 * Feeds the settings ListView from a list of menus shared with the caller, inflating each row once
 * and then reusing it through a ViewCache tag. bindView uses each menu's isSelect state to pick
 * between the normal icon with a white title and the selected icon with an orange title.
 */
package com.zenberix.playback.ui.component.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.setting.SettingItems.BaseMenu;
import com.zenberix.playback.ui.listener.IComponent;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    private List<BaseMenu> mMenus;
    private Context mContext;

    public SettingsAdapter(Context context, List<BaseMenu> data) {
        this.mContext = context;
        this.mMenus = data;
    }

    public void setMenuActionListener(IComponent listener) {
        // Reaches only the menus in the list at call time, so menus added afterwards get no
        // listener.
        for (BaseMenu menu : mMenus) {
            menu.setMenuActionListener(listener);
        }
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public BaseMenu getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        // A recycled row already carries its ViewCache, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wzzb_setting_item_layout, parent, false);
            viewCache = new ViewCache();
            viewCache.mMenuIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
            viewCache.mMenuTitle = (TextView) convertView.findViewById(R.id.menu_title);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        bindView(viewCache,position);
        return convertView;
    }

    private void bindView(ViewCache viewCache, int position) {
        BaseMenu menu = getItem(position);
        // A null entry leaves the row showing whatever it bound before.
        if (menu == null) return;
        if (!menu.isSelect()) {
            int resId = menu.getMenuIconId();
            // Ids of 0 or below skip the icon, so a recycled row keeps the icon of the menu it
            // showed before.
            if (resId > 0) {
                viewCache.mMenuIcon.setImageResource(resId);
            }
            viewCache.mMenuTitle.setText(menu.getMenuTitle());
            viewCache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.liveback_white));
        }else{
            int resId = menu.getSelectMenuIconId();
            if (resId > 0) {
                viewCache.mMenuIcon.setImageResource(resId);
            }
            viewCache.mMenuTitle.setText(menu.getMenuTitle());
            viewCache.mMenuTitle.setTextColor(mContext.getResources().getColor(R.color.liveback_orange));
        }
    }

    /**
     * Holds a row's icon and title views and is stored as that row's tag.
     */
    static class ViewCache {
        ImageView mMenuIcon;
        TextView mMenuTitle;
    }
}
