/*
 * Base for messages drawn as a thumbnail. Binding runs the subclass's loadImage, which is expected
 * to call loadThumbnailImage so the view is sized from the attachment's width and height, within
 * screen-relative edge limits, before the image loads. refreshStatus then shows a percentage cover
 * while the message is sending or a received attachment is transferring. Progress comes from the
 * adapter and is only redrawn when the holder is bound again.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * A message shown as a thumbnail (picture, video): the thumbnail, sized to the picture, with the
 * upload or download progress over it.
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    protected MsgThumbImageView thumbnail;
    protected View progressCover;
    protected TextView progressLabel;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** Loads the thumbnail into the view. */
    protected abstract void loadImage();

    @Override
    public void inflateContentView() {
        thumbnail = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = findViewById(R.id.message_item_thumb_progress_cover);
        progressLabel = (TextView) findViewById(R.id.message_item_thumb_progress_text);
    }

    @Override
    public void bindContentView() {
        loadImage();
        refreshStatus();
    }

    protected void loadThumbnailImage(String path, String extension) {
        MsgAttachment a = message.getAttachment();
        // Only image and video attachments carry dimensions; any other attachment passes 0 by 0
        // and leaves the size to ImageUtil.
        int[] bounds = a instanceof ImageAttachment ? new int[]{((ImageAttachment) a).getWidth(), ((ImageAttachment) a).getHeight()}
                : a instanceof VideoAttachment ? new int[]{((VideoAttachment) a).getWidth(), ((VideoAttachment) a).getHeight()} : new int[2];
        ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
        // Layout is set before loading, so the view has its final size while the image arrives.
        setLayoutParams(size.width, size.height, thumbnail);
        thumbnail.loadImage(path, extension, R.drawable.nim_image_default, 0);
    }

    protected void downloadAttachment() {
        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
    }

    /** Upload or download progress, 0..1. */
    protected float getProgress() {
        // Without an adapter the progress reads as 0.
        return adapter == null ? 0 : adapter.getProgress(message);
    }

    /** Asks whether to delete the message while it is still sending. */
    protected void showDialog(Context context) {
    }

    private void refreshStatus() {
        // A message counts as transferring while its status is sending, or, for received messages,
        // while its attachment is transferring.
        boolean transferring = message.getStatus() == MsgStatusEnum.sending
                || (isReceivedMessage() && message.getAttachStatus() == AttachStatusEnum.transferring);
        if (transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            // Truncates to a whole percent: 0.456 becomes 45%.
            progressLabel.setText((int) (getProgress() * 100) + "%");
            // A long press on the cover calls showDialog, which does nothing here unless a
            // subclass overrides it.
            progressCover.setOnLongClickListener(v -> {
                showDialog(context);
                return true;
            });
        } else {
            progressCover.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    public static int getImageMaxEdge() {
        // 165/320 of the screen width, e.g. 556 px on a screen 1080 px wide.
        return (int) (165.0 / 320.0 * ScreenUtil.getScreenWidth());
    }

    public static int getImageMinEdge() {
        // 76/320 of the screen width, e.g. 256 px on a screen 1080 px wide.
        return (int) (76.0 / 320.0 * ScreenUtil.getScreenWidth());
    }
}
