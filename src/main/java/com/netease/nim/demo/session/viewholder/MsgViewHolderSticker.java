/*
 * Displays a sticker message as a bare image. inflateContentView finds the single ImageView. On
 * each bind, Glide loads the URI that StickerManager builds from the attachment's catalog and
 * chartlet, asked for as a GIF.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

/**
 * A sticker: its picture from StickerManager, at the sticker size and without a bubble.
 */
public class MsgViewHolderSticker extends MsgViewHolderBase {

    private ImageView imageView;

    public MsgViewHolderSticker(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_sticker;
    }

    @Override
    public void inflateContentView() {
        imageView = findViewById(R.id.message_item_sticker_image);
    }

    @Override
    public void bindContentView() {
        // Only messages with a StickerAttachment may be bound here, since the cast fails
        // otherwise.
        StickerAttachment attachment = (StickerAttachment) message.getAttachment();
        // Glide loading into the reused ImageView replaces any earlier request for it. If loading
        // fails, GlideUtils.COMMON_FAILED is shown.
        Glide.with(context)
                .load(StickerManager.getInstance().getStickerUri(attachment.getCatalog(), attachment.getChartlet(), "image/gif"))
                .apply(new RequestOptions().error(GlideUtils.COMMON_FAILED))
                .into(imageView);
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    /**
     * Returning 0 on both sides, with the bubble off, leaves the sticker with no background
     * drawable at all.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
