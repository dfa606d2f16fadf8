/*
 * Pager adapter that builds one page per sticker category. Page 0 is the emoji grid, page 1 a
 * RecyclerView for custom emoticons that reuses one CustomEmoticonAdapter, and each later page a
 * sticker grid for the category at that index. Grid clicks are turned into listener callbacks by
 * the two click listeners. Pages are built fresh in instantiateItem and removed in destroyItem,
 * and categoryDataList needs entries at 0 and 1 for the page count even though those pages do not
 * read them.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页ViewPager适配器
 */
public class EmoticonViewPaperAdapter extends PagerAdapter {
    private final List<StickerCategory> categoryDataList;
    private final Context context;
    private final IEmoticonSelectedListener listener;
    private final ViewPager emotPager;
    private final CustomEmoticonAdapter customEmoticonAdapter;


    public EmoticonViewPaperAdapter(Activity context, List<StickerCategory> categoryDataList, ArrayList<CollectionEmoticonItem> list,
                                    ViewPager emotPager, IEmoticonSelectedListener listener) {
        // Views are built with the application context; the Activity itself goes only to
        // CustomEmoticonAdapter, which uses it to start the manager screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.emotPager = emotPager;
        this.categoryDataList = categoryDataList;
        // One adapter instance is reused each time page 1 is recreated.
        this.customEmoticonAdapter = new CustomEmoticonAdapter(context, list, listener);
    }

    @Override
    public int getCount() {
        return categoryDataList.size();
    }

    private final AdapterView.OnItemClickListener stickerListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The category comes from the pager's current page, not from the grid that was tapped.
            StickerCategory category = categoryDataList.get(emotPager.getCurrentItem());
            if (listener != null) {
                final StickerItem item = category.getStickers().get(position);
                // Stickers whose category StickerManager does not know are ignored.
                if (StickerManager.getInstance().getCategory(item.getCategory()) == null) {
                    return;
                }
                listener.onStickerSelected(item.getCategory(), item.getName());
            }

        }
    };

    public final AdapterView.OnItemClickListener emojiListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (listener != null) {
                // The emoji is looked up by the row id the grid reports, not by position, and an
                // empty result is dropped.
                String emoji = EmojiManager.getDisplayText((int) id);
                if (!TextUtils.isEmpty(emoji)) {
                    listener.onEmojiSelected(emoji);
                }
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {
            GridView gridview = new GridView(context);

            gridview.setOnItemClickListener(emojiListener);
            gridview.setAdapter(new EmojiAdapter(context));
            // Emoji page uses 7 columns.
            gridview.setNumColumns(7);
            gridview.setPadding(ScreenUtil.dip2px(6), ScreenUtil.dip2px(12), ScreenUtil.dip2px(6), 0);
            gridview.setHorizontalSpacing(5);
            gridview.setVerticalSpacing(5);
            gridview.setGravity(Gravity.CENTER);
            gridview.setSelector(R.color.transparent);
            gridview.setVerticalScrollBarEnabled(false);
            gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridview.setVerticalFadingEdgeEnabled(false);

            container.addView(gridview);
            view = gridview;
        } else if (position == 1) {
            RecyclerView recyclerView = new RecyclerView(context);
            // 4 columns, matching the count % 4 column index CustomEmoticonAdapter tags each cell
            // with.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(customEmoticonAdapter);
            recyclerView.setPadding(ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), ScreenUtil.dip2px(8));
            container.addView(recyclerView);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setVerticalFadingEdgeEnabled(false);
            view = recyclerView;
        } else {
            GridView gridview = new GridView(context);
            gridview.setPadding(ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), ScreenUtil.dip2px(8), 0);
            gridview.setOnItemClickListener(stickerListener);
            // Sticker pages use the category at their own index.
            gridview.setAdapter(new StickerAdapter(context, categoryDataList.get(position)));
            gridview.setNumColumns(5);
            gridview.setGravity(Gravity.CENTER);

            gridview.setSelector(R.color.transparent);
            gridview.setVerticalScrollBarEnabled(false);
            gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridview.setVerticalFadingEdgeEnabled(false);

            container.addView(gridview);
            view = gridview;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the adapter detaches the removed RecyclerView from the shared
        // CustomEmoticonAdapter before page 1 is built again.
        if (object instanceof RecyclerView) {
            ((RecyclerView) object).setAdapter(null);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the view itself.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }
}
