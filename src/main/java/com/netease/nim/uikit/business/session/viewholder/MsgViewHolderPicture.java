/*
 * Shows an image message's thumbnail from the best local file, falling back to the remote
 * thumbnail URL, and opens the picture viewer on tap.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

import java.io.File;

/**
 * A picture message: its thumbnail; a tap opens the picture viewer.
 */
public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void loadImage() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        // Prefers the local thumbnail file, then the full local image. Each is checked on disk,
        // because a stored path may name a file that no longer exists.
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            loadThumbnailImage(thumbPath, attachment.getExtension());
        } else if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            loadThumbnailImage(path, attachment.getExtension());
        } else {
            // With no local file, the remote thumbnail is shown. A download starts only when the
            // attachment status is transferred (file gone after a finished transfer) or def; a
            // transfer in progress or in any other state starts none.
            loadThumbnailImage(attachment.getThumbUrl(), attachment.getExtension());
            if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment();
            }
        }
    }

    @Override
    public void onItemClick() {
        WatchMessagePictureActivity.start(context, message);
    }
}
