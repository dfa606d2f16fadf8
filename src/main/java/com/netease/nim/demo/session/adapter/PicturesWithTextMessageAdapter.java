/*
 * Shows the images of one pictures-with-text message as thumbnails in a RecyclerView. Each bind
 * looks up a local file path from the message extension by the item's own index and falls back to
 * the bean's thumbnail URL. It then sizes the cell and loads the image through a Glide listener.
 * That listener shows or hides the progress bar and cover according to the item's attachment
 * status. A lone image is sized from its file or declared bounds, while several images become
 * equal squares three to a row. Clicks and long clicks go to an optional listener.
 */
package com.netease.nim.demo.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.imageView.GlideImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class PicturesWithTextMessageAdapter
        extends RecyclerView.Adapter<PicturesWithTextMessageAdapter.ItemViewHolder> {

    /**
     * Tag for the Blog log lines written in the load callbacks.
     */
    private final String TAG = "PicturesWithTextMessageAdapter";

    private final Context context;

    /**
     * Owning message, which onBindViewHolder uses to look up each item's local path.
     */
    private final IMMessage message;

    /**
     * Item order fixes adapter positions; a size of exactly one switches to single-image sizing.
     */
    private final ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList;

    /**
     * May be null; both click handlers check for that before calling it.
     */
    private final OnPicturesClickListener onPicturesClickListener;

    public interface OnPicturesClickListener {

        void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean bean);

        void onPicturesLongClick();
    }

    public PicturesWithTextMessageAdapter(Context context, IMMessage message,
                                          ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList, OnPicturesClickListener onPicturesClickListener) {
        this.context = context;
        this.message = message;
        this.beanArrayList = beanArrayList;
        this.onPicturesClickListener = onPicturesClickListener;
    }

    /**
     * Uses decoded bounds from the local file when it exists, otherwise the width and height
     * stored in the bean body. Fits them into a dp box and converts the result back to pixels.
     */
    private ImageUtil.ImageSize getImageSize(String path, PicturesWithTextMessageBean.PicturesMessageBean thumbFileMessageBean) {
        int[] bounds = null;
        if (path != null && (new File(path)).exists()) {
            bounds = BitmapDecoder.decodeBound(new File(path));
        }

        if (bounds == null) {
            bounds = new int[]{
                    thumbFileMessageBean.getBody().getWidth(),
                    thumbFileMessageBean.getBody().getHeight()
            };
        }

        // Example: a shorter screen side of 1080 px at density 3 is 360 dp, giving a box of 198 by
        // 46 dp (46.8 truncated by the int cast).
        int maxWidth = (int) (ScreenUtil.px2dip(ScreenUtil.getScreenMin()) * 0.55);
        int maxHeight = (int) (ScreenUtil.px2dip(ScreenUtil.getScreenMin()) * 0.13);

        ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], maxWidth, maxHeight);
        // The thumbnail size is computed in dp, so both sides are turned back into pixels for the
        // layout params.
        size.width = ScreenUtil.dip2px(size.width);
        size.height = ScreenUtil.dip2px(size.height);

        return size;
    }

    @Override
    public int getItemCount() {
        return beanArrayList.size();
    }

    /**
     * Every cell shares the same rounded-corner mask drawable.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_corner_bg;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PicturesWithTextMessageBean.PicturesMessageBean imageMessageBean = beanArrayList.get(position);
        // Keyed by the bean's index field, not the adapter position, so the two may differ.
        final String localPath = MessageHelper.getLocalPathFromExtension(message, imageMessageBean.getIndex());
        // TextUtils.isEmpty is true for null, so requireNonNull is reached only with a non-empty
        // path. A missing file falls through to the remote thumbnail URL.
        String thumbPath = !TextUtils.isEmpty(localPath) && new File(Objects.requireNonNull(localPath)).exists() ? localPath : imageMessageBean.body.getThumbFileUrl();
        // Screen width minus two 56 dp margins and three 8 dp gaps. Example at density 3 with 1080
        // px width: 1080 - 2*168 - 3*24 = 672 px.
        int contentWidth = ScreenUtil.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.dp_56) * 2 -
                context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 3;

        ViewGroup.LayoutParams layoutParams = holder.avatarImageView.getLayoutParams();
        ViewGroup.LayoutParams layoutParams1 = holder.loadingCover.getLayoutParams();
        int thumbWidth;
        int thumbHeight;

        // Sizing reads localPath rather than thumbPath, so a remote-only image falls back to the
        // bean's declared dimensions.
        if (beanArrayList.size() == 1) {
            ImageUtil.ImageSize imageSize = getImageSize(localPath, imageMessageBean);
            thumbWidth = imageSize.width;
            thumbHeight = imageSize.height;
        } else {
            // Three columns separated by two 8 dp gaps. Continuing the example, (672 - 48) / 3 =
            // 208 px square cells.
            thumbWidth = (contentWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / 3;
            thumbHeight = thumbWidth;
        }

        // The cover gets the same size as the image so it overlays it exactly.
        layoutParams.width = thumbWidth;
        layoutParams.height = thumbHeight;
        layoutParams1.width = thumbWidth;
        layoutParams1.height = thumbHeight;

        holder.avatarImageView.setLayoutParams(layoutParams);
        holder.loadingCover.setLayoutParams(layoutParams1);

        holder.avatarImageView.loadImage(thumbPath, imageMessageBean.getBody().getExtension(),
                GlideUtils.COMMON_FAILED, maskBg(), new MsgThumbImageView.GlideRequestListener() {
                    /**
                     * 在图片加载之前设置进度条
                     */
                    @Override
                    public void onBeforeLoad() {
                        Blog.i(TAG, "onBeforeLoad,index = " + imageMessageBean.getIndex() + ",imageMessageBean.getStatus() = " + imageMessageBean.getStatus());
                        holder.progressBars.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.progressBars, View.VISIBLE);
                        holder.loadingCover.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.loadingCover, View.VISIBLE);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target target,
                                                boolean isFirstResource) {
                        // On failure both indicators are hidden. Returning false lets Glide go on
                        // with its normal failure handling on the target.
                        holder.progressBars.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.progressBars, View.GONE);
                        holder.loadingCover.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.loadingCover, View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        Blog.i(TAG, "onResourceReady,index = " + imageMessageBean.getIndex() + ",imageMessageBean.getStatus() = " + imageMessageBean.getStatus());
                        // While the attachment is still transferring, the indicators stay up even
                        // though a thumbnail is already on screen.
                        if (imageMessageBean.getStatus() == AttachStatusEnum.transferring) {
                            holder.progressBars.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.progressBars, View.VISIBLE);
                            holder.loadingCover.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.loadingCover, View.VISIBLE);
                        } else {
                            holder.progressBars.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.progressBars, View.GONE);
                            holder.loadingCover.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.loadingCover, View.GONE);
                        }
                        // Returning false lets Glide still hand the resource to the target for
                        // display.
                        return false;
                    }
                });

        // VdsAgent.lambdaOnClick runs first, then the tapped bean is forwarded to the listener.
        holder.avatarImageView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onPicturesClickListener != null) {
                onPicturesClickListener.onPicturesClick(imageMessageBean);
            }
        });
        holder.avatarImageView.setOnLongClickListener(view -> {
            if (onPicturesClickListener != null) {
                onPicturesClickListener.onPicturesLongClick();
            }
            // Returning false leaves the long press unconsumed, so Android can still deliver the
            // click when the touch is released.
            return false;
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the root's layout_* attributes. The width and
        // height are set later in onBindViewHolder anyway.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_picture_item, null);
        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        GlideImageView avatarImageView;

        ProgressBar progressBars;

        TextView progressLabels;

        View loadingCover;

        /**
         * Looks up the cell's views once so each bind reuses them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.contact_select_area_image);
            progressBars = itemView.findViewById(R.id.message_item_thumb_progress_bar);
            progressLabels = itemView.findViewById(R.id.message_item_round_progress_text);
            loadingCover = itemView.findViewById(R.id.message_item_thumb_loading_cover);

        }
    }
}
