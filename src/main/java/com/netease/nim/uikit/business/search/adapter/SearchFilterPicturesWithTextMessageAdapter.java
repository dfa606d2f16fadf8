/*
 * Adapter that draws the pictures of one pictures-with-text message as a row of image cells. Each
 * bind sizes its cell. A message with a single picture gets a thumbnail size computed from that
 * picture's stored width and height, limited by the maximum and minimum edges from
 * MsgViewHolderThumbBase. A message with several pictures gets square cells capped by dp_74 and by
 * a third of the free width. A tap passes the picture's bean to OnPicturesClickListener.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.imageView.GlideImageView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.ArrayList;

public class SearchFilterPicturesWithTextMessageAdapter extends RecyclerView.Adapter<SearchFilterPicturesWithTextMessageAdapter.ItemViewHolder> {

    private Context context;
    private String messageId;
    private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList;
    private OnPicturesClickListener onPicturesClickListener;

    public SearchFilterPicturesWithTextMessageAdapter(Context context, String messageId, ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList,
                                                      OnPicturesClickListener onPicturesClickListener) {
        this.context = context;
        this.messageId = messageId;
        this.beanArrayList = beanArrayList;
        this.onPicturesClickListener = onPicturesClickListener;
    }


    /**
     * Reads the picture's width and height as stored in its body and asks ImageUtil for a display
     * size between the thumbnail minimum and maximum edges.
     */
    private ImageUtil.ImageSize getImageSize(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        int[] bounds = new int[2];
        bounds[0] = picturesMessageBean.getBody().getWidth();
        bounds[1] = picturesMessageBean.getBody().getHeight();
        return ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], MsgViewHolderThumbBase.getImageMaxEdge(), MsgViewHolderThumbBase.getImageMinEdge());
    }


    @Override
    public int getItemCount() {
        return beanArrayList.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        PicturesWithTextMessageBean.PicturesMessageBean messageBean = beanArrayList.get(position);

        // Upper bound on the side of each cell when there are several pictures.
        int multipicSize = context.getResources().getDimensionPixelSize(R.dimen.dp_74);
        context.getResources().getDimensionPixelSize(R.dimen.dp_74);
        // Screen width minus dp_56 on each side and three dp_8 gaps.
        int totalWidth = ScreenUtil.getScreenWidth()
                - context.getResources().getDimensionPixelSize(R.dimen.dp_56) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 3
                ;
        // Removes two more dp_8 gaps, leaving the width to share among three cells. If the screen
        // is 1080 px, dp_56 is 168 px and dp_8 is 24 px, totalWidth is 1080 - 336 - 72 = 672 and
        // defaultSize is 672 - 48 = 624, so each cell is min(dp_74, 208).
        int defaultSize = (totalWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * (2));
        ViewGroup.LayoutParams layoutParams = viewHolder.avatarImageView.getLayoutParams();
        int width,height;
        // Depends on the size of the whole list, not on the position, so a lone picture keeps its
        // aspect ratio while multiple pictures all get equal squares.
        if (beanArrayList.size() == 1) {
            ImageUtil.ImageSize imageSize = getImageSize(messageBean);
            width = imageSize.width;
            height = imageSize.height;
        } else {
            width = Math.min(multipicSize, defaultSize / 3);
            height = Math.min(multipicSize, defaultSize / 3);
        }
        // Width and height are set again on every bind, because recycled holders keep the size
        // from their last row.
        layoutParams.width = width;
        layoutParams.height = height;
        viewHolder.avatarImageView.setLayoutParams(layoutParams);
        
        viewHolder.avatarImageView.loadImage(messageBean.body.getFileUrl(), messageBean.getBody().getExtension(), GlideUtils.COMMON_FAILED, R.drawable.nim_message_item_round_corner_bg);
        // The handler captures this row's bean, so a tap reports the picture that is shown even
        // after recycling.
        viewHolder.avatarImageView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onPicturesClickListener != null) {
                onPicturesClickListener.onPicturesClick(messageBean);
            }
        });
        // Returning false leaves the long press unconsumed; this adapter does not call
        // onPicturesLongClick itself.
        viewHolder.avatarImageView.setOnLongClickListener(v -> false);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not applied; the width
        // and height set in onBindViewHolder override them anyway.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_picture_item, null);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        GlideImageView avatarImageView;

        public ItemViewHolder(View view) {
            super(view);
            avatarImageView = (GlideImageView) view.findViewById(R.id.contact_select_area_image);

            // The progress bar, progress text and loading cover are hidden once, when the holder
            // is created; binding never shows them again, so recycled holders stay clean.
            View thumbProgressBar = view.findViewById(R.id.message_item_thumb_progress_bar);
            thumbProgressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(thumbProgressBar, View.GONE);
            View roundText = view.findViewById(R.id.message_item_round_progress_text);
            roundText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(roundText, View.GONE);
            View thumbLoadingCover = view.findViewById(R.id.message_item_thumb_loading_cover);
            thumbLoadingCover.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(thumbLoadingCover, View.GONE);
        }
    }

    /**
     * Implementers must provide both methods; this adapter only calls onPicturesClick, and it does
     * so only when the listener is not null.
     */
    public interface OnPicturesClickListener {
        void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean messageBean);

        void onPicturesLongClick();
    }
}
