/*
 * RecyclerView adapter for collected custom emoticons shown in a 4-column grid. Position 0 is
 * always an add cell that opens the manager screen, and every later position is an icon loaded
 * with Glide. Tapping an icon reports it to the listener, and holding it for 500 ms shows a
 * preview popup through a shared Handler that touch up or cancel clears. Each cell carries its
 * column index as a tag so the popup can be placed.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.task.Handlers;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.ixtavan.ei.message.widget.imageView.RoundCornerImageView;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.ArrayList;

public class CustomEmoticonAdapter extends RecyclerView.Adapter<CustomEmoticonAdapter.AddItemViewHolder> {

    /**
     * ID doubles as the int view type that getItemViewType returns.
     */
    public enum ViewType {
        ADD(0),
        ICON(1);
        int ID;

        ViewType(int id) {
            this.ID = id;
        }
    }

    /**
     * 74dp upper bound on the cell size.
     */
    private final int defaultItemWidth;
    private final Activity context;
    private final ArrayList<CollectionEmoticonItem> list;
    private final IEmoticonSelectedListener listener;
    /**
     * One Handler is shared by all cells, so clearing it cancels any pending preview, not only
     * this cell's.
     */
    private final Handler handler;
    private final int itemWidth;

    public CustomEmoticonAdapter(Activity context, ArrayList<CollectionEmoticonItem> list,
                                 IEmoticonSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.list = list;
        this.defaultItemWidth = ScreenUtil.dip2px(74);
        // Fits four cells between five 16dp gaps: if 16dp is 48px on a 1080px screen, (1080 - 240)
        // / 4 = 210px, below a 222px cap for 74dp.
        this.itemWidth = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(16) * 5) / 4;
        handler = Handlers.newHandler(context);
    }

    /**
     * The add cell counts as column 0, so position 5 lands in column 1.
     */
    private int getColumnIndex(int count) {
        return count % 4;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // List index 0 is bound as the add cell, so whatever item it holds is never shown as an
        // icon.
        return position == 0 ? ViewType.ADD.ID : ViewType.ICON.ID;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(AddItemViewHolder holder, int position) {
        // Cells are square, using the smaller of the fixed cap and the screen-derived width.
        ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
        lp.width = Math.min(defaultItemWidth, itemWidth);
        lp.height = Math.min(defaultItemWidth, itemWidth);
        holder.rootView.setLayoutParams(lp);
        // The delayed preview reads the column back from this tag.
        holder.rootLayout.setTag(getColumnIndex(position));
        if (getItemViewType(position) == ViewType.ICON.ID) {
            CollectionEmoticonItem item = list.get(position);
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            // Returning false leaves the event to the normal click handling, so a short tap still
            // reaches the click listener below.
            holder.rootLayout.setOnTouchListener((v1, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 长按后显示预览
                        handler.postDelayed(() -> {
                            int indexColumn = (int) v1.getTag();
                            Drawable drawable = holder1.avatarImageView.getDrawable();
                            PreviewPopupWindow.getINSTANCE().showPopWindow(context, holder1.avatarImageView,
                                    indexColumn, drawable, item.getOriginalUrl(), ImageUtil.isGif(item.getExtension()));
                        }, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting within 500 ms cancels the pending preview, and any preview
                        // already shown is dismissed.
                        handler.removeCallbacksAndMessages(null);
                        PreviewPopupWindow.getINSTANCE().dismissPopWindow();
                        break;
                }
                return false;
            });
            Glide.with(context).asBitmap()
                    .apply(GlideUtils.getImageLoadErrorRequestOptions())
                    .load(item.getUrl())
                    .into(holder1.avatarImageView);
            holder1.rootLayout.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (listener != null) {
                    listener.onCollectEmoticonSelected(item);
                }
            });

        } else {
            // The add cell gets no preview handling.
            holder.rootLayout.setOnTouchListener(null);
            holder.rootLayout.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                // The whole list goes to the manager screen, which opens with a slide-up
                // animation.
                context.startActivity(CustomEmoticonManagerActivity.Companion.getIntent(context, list));
                context.overridePendingTransition(R.anim.activity_open_from_bottom, R.anim.activity_no_anim);
            });
        }
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ICON holders are ItemViewHolder, which is what lets onBindViewHolder cast them.
        return viewType == ViewType.ICON.ID ? new ItemViewHolder(R.layout.nim_message_collect_item_icon) :
                new AddItemViewHolder(R.layout.nim_message_collect_item_add);
    }

    class AddItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        RelativeLayout rootLayout;

        public AddItemViewHolder(int layoutId) {
            // Inflated without a parent, so the row is not attached here.
            super(LayoutInflater.from(context).inflate(layoutId, null));
            rootView = itemView.findViewById(R.id.item_root);
            rootLayout = itemView.findViewById(R.id.layout_root);
        }
    }

    class ItemViewHolder extends AddItemViewHolder {
        RoundCornerImageView avatarImageView;

        public ItemViewHolder(int layoutId) {
            super(layoutId);
            avatarImageView = itemView.findViewById(R.id.contact_select_area_image);
        }
    }
}
