/*
 * Chat view holder that shows a collected emoticon image in a message item. inflateContentView
 * looks up the image and progress views and sets ispadding from the message's thread and
 * quick-comment state. That flag then decides the container padding and whether leftBackground and
 * rightBackground return the bubble resources or 0. bindContentView sizes the image from the
 * emoticon's stored width and height, picks a URL by format and shows a progress bar while
 * loading. It reads thumbnail and progressBars, so it depends on inflateContentView having run
 * first. A click opens the picture viewer for the message.
 */
package com.netease.nim.demo.session.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.ixtavan.ei.message.widget.imageView.GlideImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderEmoticon extends MsgViewHolderBase {
    private GlideImageView thumbnail;
    private ProgressBar progressBars;
    /**
     * True gives 12dp padding on all sides plus the configured bubble; false gives no padding and
     * a background of 0.
     */
    private boolean ispadding = false;

    public MsgViewHolderEmoticon(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        // A null attachment or missing emoticon info returns before any view is touched, so the
        // thumbnail keeps whatever size and image it already had.
        EmoticonAttachment attachment = (EmoticonAttachment) message.getAttachment();
        if (attachment == null) return;

        CollectionEmoticonItem collectionEmoticonInfo = attachment.getCollectionEmoticonInfo();
        if (collectionEmoticonInfo == null) return;
        int width = collectionEmoticonInfo.getWidth();
        int height = collectionEmoticonInfo.getHeight();

        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        // ImageUtil derives the display size in dp from the emoticon's own width and height.
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(width, height, 150, 30);
        // Small square emoticons are forced to 100x100. For example, 64x64 shows as 100dp square
        // whatever the computed size was, while 64x80 or 120x120 keep the computed size.
        if (width == height && width < 100) {
            imageSize.width = 100;
            imageSize.height = 100;
        }
        // The sizes are in dp and are converted to pixels before being written into the layout
        // params.
        params.width = ScreenUtil.dip2px(imageSize.width);
        params.height = ScreenUtil.dip2px(imageSize.height);
        thumbnail.setLayoutParams(params);
        String thumbUrl;
        // GIFs load from getOriginalUrl and every other extension loads from getUrl. The extension
        // is also passed on to loadImage.
        if (ImageUtil.isGif(collectionEmoticonInfo.getExtension())) {
            thumbUrl = collectionEmoticonInfo.getOriginalUrl();
        } else {
            thumbUrl = collectionEmoticonInfo.getUrl();
        }
        // The progress bar is shown before the load starts and hidden on both failure and success.
        // Each visibility change is also reported through VdsAgent.onSetViewVisibility.
        thumbnail.loadImage(thumbUrl, collectionEmoticonInfo.getExtension(), GlideUtils.COMMON_FAILED, R.drawable.nim_message_item_round_bg, new MsgThumbImageView.GlideRequestListener() {
            @Override
            public void onBeforeLoad() {
                progressBars.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(progressBars, View.VISIBLE);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBars.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(progressBars, View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBars.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(progressBars, View.GONE);
                return false;
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_collect_emoticon;
    }

    @Override
    public void inflateContentView() {
        // These two views are the ones bindContentView later sizes, loads and toggles.
        thumbnail = (GlideImageView) findViewById(R.id.thumbnail);
        progressBars = (ProgressBar) findViewById(R.id.message_item_thumb_progress_bar);
        // Thread messages without quick comments are shown without padding and bubble
        ispadding = !message.isThread() || MessageHelper.isHasQuickCommentData(message);
        // The 12dp padding becomes 36px at 3x density and is applied to all four sides of
        // contentContainer. Without padding, the container sits flush.
        if (ispadding) {
            int padding = ScreenUtil.dip2px(12);
            contentContainer.setPadding(padding, padding, padding, padding);
        } else {
            contentContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected int leftBackground() {
        // Returns 0 instead of the configured left bubble resource when ispadding is false,
        // matching the zero padding.
        if (ispadding) {
            return NimUIKitImpl.getOptions().messageLeftBackground;
        } else {
            return 0;
        }
    }

    @Override
    public void onItemClick() {
        // Tapping opens the picture viewer for this message.
        WatchMessagePictureActivity.start(context, message);
    }

    @Override
    protected int rightBackground() {
        // Mirrors leftBackground for outgoing messages, using the right bubble resource.
        if (ispadding) {
            return NimUIKitImpl.getOptions().messageRightBackground;
        } else {
            return 0;
        }
    }
}
