/*
 * Shows a video message as a thumbnail with its duration, plays it on tap and deletes it through a
 * confirmation dialog. Thumbnail loading prefers a source file already on disk, then a saved
 * thumbnail, then the thumbnail URL while starting a download of the attachment. For an outgoing
 * message still sending, progress comes from the MessageSender queue when that queue has a task
 * for it, otherwise from the base class. Deletion follows one of two paths, chosen by a
 * compression flag in the message's local extension.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.activity.WatchVideoForFileActivity;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

/**
 * 视频
 */
public class MsgViewHolderVideo extends MsgViewHolderThumbBase {
    private static final String TAG = "MsgViewHolderVideo";

    private TextView tvVideoTime;

    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Writes a thumbnail extracted from the given video to the attachment's thumbnail save path
     * and returns that path, which the caller then loads.
     */
    private String thumbFromSourceFile(String sourcePath) {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String thumbPath = attachment.getThumbPathForSave();
        BitmapDecoder.extractThumbnail(sourcePath, thumbPath);
        return thumbPath;
    }


    @Override
    public void bindContentView() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        long msec = attachment.getDuration();
        // Formats the duration in milliseconds as minutes and seconds; UTC keeps the device's zone
        // offset from shifting the value. For example, 83000 ms gives "01:23", but minutes wrap at
        // the hour, so 3660000 ms (61 minutes) shows "01:00".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvVideoTime.setText(format.format(msec));
        // The duration text is set before the base class binds the thumbnail and progress.
        super.bindContentView();
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_video;
    }

    @Override
    protected void showDialog(Context context1) {
        // The confirm button runs the deletion below; the cancel action does nothing.
        DialogUtils.INSTANCE.showSubmitDialog((Activity) context1, null, "是否确认删除此消息?", context1.getString(R.string.message_ok),
                context1.getString(R.string.message_cancel), v -> {
                    Map<String, Object> map = message.getLocalExtension();
                    // If the local extension holds "flag_compression" whose string form is "true",
                    // the message is deleted from local history at once, the listener is told and
                    // the message leaves the MessageSender queue, with no upload to cancel.
                    // Otherwise the upload is cancelled first and the listener is notified only if
                    // that succeeds.
                    if (map != null && map.get("flag_compression") != null &&
                            TextUtils.equals("true", String.valueOf(map.get("flag_compression")))) {
                        ToastUtils.showSuccessImageToast(context1, "删除成功");
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        getMsgAdapter().getEventListener().onDeleteIsSendingMessage(message);
                        MessageSender.getInstance().removeFromQueue(message);
                    } else {
                        NIMClient.getService(MsgService.class).cancelUploadAttachment(message)
                                .setCallback(new RequestCallbackWrapper<Void>() {
                                    @Override
                                    public void onResult(int code, Void result, Throwable exception) {
                                        // Success is judged by the code equalling 200; any other
                                        // code shows a failure toast and leaves the message in
                                        // place.
                                        if (code == HttpURLConnection.HTTP_OK) {
                                            ToastUtils.showSuccessImageToast(context1, "删除成功");
                                            getMsgAdapter().getEventListener().onDeleteIsSendingMessage(message);
                                        } else {
                                            ToastUtils.showToast("删除失败");
                                        }
                                    }
                                });
                    }

                }, v -> {
                });
    }

    @Override
    protected float getProgress() {
        // Queue progress is used only for an outgoing message in sending status that MessageSender
        // still has a task for; a negative value from the queue falls back to the base class
        // progress.
        if (!isReceivedMessage() && message.getStatus() == MsgStatusEnum.sending
                && MessageSender.getInstance().isInTask(message)) {
            float progress = MessageSender.getInstance().getRunningTaskProgress(message);
            Blog.i(TAG, "进度：" + progress);
            if (progress >= 0) {
                return progress;
            }
        }
        return super.getProgress();
    }

    @Override
    public void inflateContentView() {
        // The duration view is looked up here, then the base class inflates the shared thumbnail
        // views.
        tvVideoTime = (TextView) findViewById(R.id.message_item_video_time);
        super.inflateContentView();
    }

    @Override
    protected void loadImage() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String sourcePath = attachment.getUrl();
        String thumbUrl = attachment.getThumbUrl();
        String localPath = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        String extension = attachment.getExtension();
        Blog.i(TAG, "loadThumbnailImage:thumbPath:" + thumbPath
                + ",path:" + localPath + ",url:" + sourcePath + ",thumbUrl:" + thumbUrl + "," + attachment.getDisplayName());
        // A source-file path stored in the message's local extension is checked first; when that
        // file exists, a fresh thumbnail is extracted from it on each bind.
        String nosKey = MessageHelper.getLocalPathFromExtension(message);
        //if already download原图 then use 原图生成缩略图
        if (!TextUtils.isEmpty(nosKey) && new File(nosKey).exists()) {
            loadThumbnailImage(thumbFromSourceFile(nosKey), extension);
        } else {
            // Next comes a thumbnail already saved on disk, then the attachment's local video
            // file, from which a thumbnail is extracted.
            if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                loadThumbnailImage(thumbPath, extension);
            } else if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                loadThumbnailImage(thumbFromSourceFile(localPath), extension);
            } else {
                Blog.i(TAG, "downloadAttachment");
                // With no local file, the remote thumbnail URL is shown, and a download starts
                // only when the attachment status is transferred or def, so no second download
                // starts for any other status.
                loadThumbnailImage(thumbUrl, extension);
                if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
                    downloadAttachment();
                }
            }
        }
    }

    @Override
    public void onItemClick() {
        // Only messages in success status open the player, using the local path when it is
        // non-null and the URL otherwise.
        if (message.getStatus() == MsgStatusEnum.success) {
            // a video not downloaded yet plays from its URL
            VideoAttachment attachment = (VideoAttachment) message.getAttachment();
            WatchVideoForFileActivity.start(context, attachment.getPath() != null ? attachment.getPath() : attachment.getUrl(), message);
        }
    }
}
