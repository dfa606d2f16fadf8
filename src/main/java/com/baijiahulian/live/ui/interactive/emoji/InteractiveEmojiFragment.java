/*
 * Shows an emoji picker as a ViewPager of horizontal grids linked to a TabLayout. Page 0 holds the
 * local emojis, and each later page holds one group, with the group's icon as its tab image. init
 * builds an EmojiDataProvider with this fragment as the grid config and attaches the router, so
 * setLiveRoom must come first; it then creates the pager adapter, which reads the provider's lists
 * once. Taps go to the EmojiSelectListener, and the static selectedTab carries the last tab to the
 * next instance.
 */
package com.baijiahulian.live.ui.interactive.emoji;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.zenberix.livecore.models.imodels.IExpressionModel;

import java.util.List;
import java.util.Map;

public class InteractiveEmojiFragment extends BaseFragment implements EmojiGridConfig{

    private EmojiSelectListener listener;

    private EmojiDataSource presenter;
    public InteractiveRouter liveRoom;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private EmojiPagerAdapter pagerAdapter;

    /**
     * rowCount is the span count of the horizontal grid, so it sets the number of rows; spanCount
     * only feeds the provider's page size, 8 times 2 giving 16.
     */
    private int spanCount = 8;
    private int rowCount = 2;

    /**
     * Static, so it outlives this instance: written when a tab is selected or an emoji is tapped,
     * and read by init to preselect a tab.
     */
    public static int selectedTab = 0;

    public static InteractiveEmojiFragment newInstance() {
        Bundle args = new Bundle();
        InteractiveEmojiFragment fragment = new InteractiveEmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before init, which passes this router to attachRoom.
     */
    public void setLiveRoom(InteractiveRouter liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_interactive_emoji;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The provider is attached before the adapter is built, because the adapter constructor
        // copies titles, urls and emoji lists from it.
        presenter = new EmojiDataProvider(this);
        presenter.attachRoom(liveRoom);
        setPresenter(presenter);

        viewPager = (ViewPager) query.id(IdRes.emoji_view_pager).view();
        tabLayout = (TabLayout) query.id(IdRes.emoji_tab_layout).view();
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Linking creates one tab per adapter page, which lets the loop below fetch each tab by
        // index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);

        // one tab for the local emojis plus one per emoji group
        int mCount = presenter.getTitles().size();
        for (int i=0; i<mCount+1; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getCustomView(i));
            // Only the tab matching selectedTab is marked; if selectedTab is past the last tab,
            // none is.
            if (i == selectedTab) {
                ((ImageView)tab.getCustomView().findViewById(IdRes.tab_icon)).setSelected(true);
                tabLayout.getTabAt(i).select();
                tab.getCustomView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Remembered statically so the next picker opens on this tab.
                selectedTab = tab.getPosition();
                if (tab.getCustomView() != null) tab.getCustomView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) tab.getCustomView().setBackgroundColor(Color.parseColor("#FFF5F6F7"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) tab.getCustomView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }
        });
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Page size is recomputed first so getCurrentPage below uses the current grid dimensions.
        presenter.updatePageSize();

        // A fresh adapter drops the cached page views and rereads the provider's lists.
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The linked tab layout rebuilds its tabs from the new adapter, so the custom views are set again.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getCustomView(i));
            if (tab.isSelected()) {
                ((ImageView)tab.getCustomView().findViewById(IdRes.tab_icon)).setSelected(true);
                tab.getCustomView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }
        }
        // Returns the pager to the page the provider derives from its item index and the new page
        // size.
        viewPager.setCurrentItem(presenter.getCurrentPage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
    }

    public void setPresenter(EmojiDataSource presenter) {
    }


    /**
     * Pager whose pages are emoji grids: it copies references to the provider's lists at
     * construction and caches each built page view by position.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        private List<String> titles;

        private List<String> urls;

        /**
         * One slot per page, sized from getCount when the adapter is built.
         */
        private View pages[];

        private List<IExpressionModel> emojis;

        private Map<String, List<IExpressionModel>> groupedEmojis;

        EmojiPagerAdapter() {
            titles = presenter.getTitles();
            urls = presenter.getUrls();
            pages = new View[getCount()];
            emojis = presenter.getEmojis();
            groupedEmojis = presenter.getGroupedEmojis();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page's grid is built only the first time; later calls reuse the cached view.
            if (pages.length <= position || pages[position] == null) {
                int leftPadding = DensityUtils.dip2px(getContext(),1.5f);
                int rightPadding = DensityUtils.dip2px(getContext(),10f);
                RecyclerView recyclerView = new RecyclerView(getContext());
                // A horizontal grid with rowCount spans fills each column top to bottom, which is
                // why the provider interleaves its lists.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), rowCount, GridLayoutManager.HORIZONTAL, false));
                recyclerView.setPadding(leftPadding, 0, rightPadding, 0);
                // Page 0 shows the local emojis; page p shows the group stored under titles[p -
                // 1].
                recyclerView.setAdapter(position == 0 ? new EmojiGridAdapter(emojis, 0) :
                        new EmojiGridAdapter(groupedEmojis.get(titles.get(position - 1)), position));
                pages[position] = recyclerView;
            }
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays cached in pages for reuse.
            container.removeView(pages[position]);
        }

        @Override
        public int getCount() {
            return presenter.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key.
            return view == o;
        }

        /**
         * Inflates a tab view: tab 0 uses a fixed drawable, and tab p loads urls[p - 1] with
         * Picasso.
         */
        public View getCustomView(int position) {
            View v = LayoutInflater.from(getContext()).inflate(LayoutIds.item_emoji_tab, null);
            ImageView iconView = v.findViewById(IdRes.tab_icon);
            if (position == 0) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(DrawableRes.emoji_tab_default));
            } else {
                Picasso.with(getContext()).load(urls.get(position - 1)).into(iconView);
            }
            return v;
        }


    }

    /**
     * Grid adapter for one page; page decides which source label a tap reports and which tab is
     * remembered.
     */
    private class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.EmojiViewHolder2> {

        private List<IExpressionModel> emojis;
        private int page = 0;

        public EmojiGridAdapter(List<IExpressionModel> emojis, int page) {
            this.emojis = emojis;
            this.page = page;
        }

        @Override
        public EmojiViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = getActivity().getLayoutInflater().inflate(LayoutIds.item_emoji, parent, false);
            int padding = DensityUtils.dip2px(getContext(), 13.5f);
            root.setPadding(padding, 0, padding, 0);
            return new EmojiViewHolder2(root);
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder2 holder, int position) {
            final IExpressionModel emoji = emojis.get(position);
            // Entries with no url become blank cells. Holders are recycled, so the pending image
            // load is cancelled and the click listener removed, or the previous emoji's image or
            // tap could remain.
            if (TextUtils.isEmpty(emoji.getUrl())) {
                Picasso.with(getContext()).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
                holder.label.setText("");
                holder.icon.setOnClickListener(null);
                return;
            }
            Picasso.with(getContext()).load(emoji.getUrl()).into(holder.icon);
            holder.label.setText(emoji.getName());
            holder.label.setGravity(Gravity.CENTER);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    // Nothing is reported or remembered when no listener is set.
                    if (listener != null) {
                        // The local emoji page reports an empty source string; group pages report
                        // a fixed label.
                        if (page == 0) {
                            listener.onEmojiSelected(emoji, "");
                        } else {
                            listener.onEmojiSelected(emoji, "学币商城兑换");
                        }
                        // Records the tab so the next picker opens on the page this emoji came
                        // from.
                        selectedTab = page;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        public class EmojiViewHolder2 extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            /**
             * Looks up the icon and label views once per holder, so binding does not repeat the
             * lookups.
             */
            public EmojiViewHolder2(View itemView) {
                super(itemView);
                icon = itemView.findViewById(IdRes.emoji_icon);
                label = itemView.findViewById(IdRes.emoji_name);
            }
        }
    }
}
