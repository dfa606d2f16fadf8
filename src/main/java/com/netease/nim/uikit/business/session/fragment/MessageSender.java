/*
 * Sends outgoing IM messages through the NIM MsgService and routes each one by kind.
 * Picture-with-text messages are sent as they are, or have their images uploaded again first. File
 * and video messages first look up an existing server URL by file MD5; if none is found, they are
 * saved locally and queued on a shared TaskQueue, and video is compressed with FFmpeg before
 * sending. Every other message goes straight to the SDK. One private sendMessage does the actual
 * send and then, on success, adds an inactive-contact tip and SMS in P2P chats, stores
 * quick-upload info for files and logs a file statistics event. Callers reach the single instance
 * through getInstance.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ixtavan.ei.common.data.vo.SendMsgToUnActivatedRequest;
import com.ixtavan.ei.library.task.queue.Task;
import com.ixtavan.ei.library.task.queue.TaskQueue;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.FileUtil;
import com.ixtavan.ei.library.utils.MD5;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.ChatApiRepository;
import com.ixtavan.ei.message.utils.PicAndTextMsgSendingManager;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.netease.nim.demo.file.browser.FileInfo;
import com.netease.nim.demo.file.browser.FileRepository;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.VideoCompressHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息发送类
 */
public class MessageSender {

    private final static String TAG = "MessageSender";

    /**
     * One queue holds every file and video task, each keyed by its message UUID. removeFromQueue,
     * isInTask and getRunningTaskProgress look tasks up by that same key.
     */
    private final TaskQueue taskQueue = TaskQueue.createQueue();

    private static MessageSender instance;

    private MessageSender() {
    }

    /**
     * Lazy singleton: the instance is created on the first call and reused after that, so all
     * callers share one task queue.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * 从task队列中移除
     */
    public void removeFromQueue(IMMessage message) {
        // Tasks are created with the message UUID as their key in processFileTask, so the UUID is
        // all that is needed to find and drop one.
        taskQueue.remove(message.getUuid());
    }

    /**
     * 注册视频压缩进度监听
     */
    public void registerProgressChanged(final Observer<AttachmentProgress> observer, boolean register) {
        if (register) {
            // The lambda adapts the queue's (uuid, transferred, total) progress callback into an
            // AttachmentProgress for the observer. Unregistering passes null to the queue rather
            // than the observer.
            taskQueue.registerProgressChanged((uuid, transferred, total) -> observer.onEvent(new AttachmentProgress(uuid, transferred, total)));
        } else {
            taskQueue.registerProgressChanged(null);
        }
    }

    /**
     * 发送消息
     *
     * @param message data
     */
    public void sendMessage(IMMessage message, boolean resend) {
        // Picture-with-text is tested before file/video, so a message matching both goes down the
        // picture-with-text path.
        if (MessageHelper.isPictureWithTextMessage(message)) {
            sendMessageForPictureWithText(message, resend);
        } else if (MessageHelper.isFileOrVideoMessage(message)) {
            sendForFileMessage(message, resend);
        } else {
            sendMessage(message, resend, null);
        }
    }

    /**
     * 发消息
     */
    private void sendMessage(IMMessage message, boolean resend, Task.TaskCallback callback) {
        // All send paths end here. callback is non-null only when the send runs inside a queued
        // Task, so the queue hears whether that task succeeded.
        MsgService service = NIMClient.getService(MsgService.class);
        // 只有thread消息才按重发处理
        if (!message.isThread()) {
            // The SDK resend flag is kept only for thread messages; every other message is sent
            // with resend false, whatever the caller asked for.
            resend = false;
        }
        // Taken before the SDK call, so the statistics event covers the whole round trip to the
        // SDK callback.
        long sendStartTime = System.currentTimeMillis();
        service.sendMessage(message, resend).setCallback(new RequestCallback<Void>() {

            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(Void param) {
                Blog.i(TAG, "消息发送成功");
                // 对于P2P对话，如果对方未激活，添加提示并发短信
                saveNotActiveTipAndSendMSMInP2PSession(message);
                // For a file message sent at 1000 ms and confirmed at 1800 ms, the event records
                // those two timestamps with status "0".
                uploadSendFileEvent(sendStartTime, System.currentTimeMillis(), message, true);
                // Records quick-upload info only after success, so a failed upload never becomes a
                // reusable URL.
                addQuickUploadInfo(message);
                // Reporting true lets the queue close the task that is waiting on this send.
                if (callback != null)
                    callback.onTaskFinish(true);
            }

            @Override
            public void onFailed(int code) {
                Blog.i(TAG, "消息发送失败了:" + code);
                // Failures and exceptions are both recorded with status "-1" and reported to the
                // task as unsuccessful.
                uploadSendFileEvent(sendStartTime, System.currentTimeMillis(), message, false);
                if (callback != null)
                    callback.onTaskFinish(false);
            }

            @Override
            public void onException(Throwable e) {
                Blog.i(TAG, "消息发送异常了");
                e.printStackTrace();
                uploadSendFileEvent(sendStartTime, System.currentTimeMillis(), message, false);
                if (callback != null)
                    callback.onTaskFinish(false);
            }
        });
    }

    /**
     * 发消息，带有图片的图文消息
     */
    private void sendMessageForPictureWithText(IMMessage message, boolean resend) {
        // The cast relies on the dispatch in the public sendMessage, which routes only
        // picture-with-text messages here.
        PicturesWithTextAttachment customAttachment = (PicturesWithTextAttachment) message.getAttachment();
        // If checkMessageBeanInvalid is false, the attachment goes to the server as it is.
        // Otherwise the images are uploaded again when MessageHelper allows it, and if not, the
        // message is stored locally as failed.
        boolean canSendToServer = !customAttachment.checkMessageBeanInvalid();
        if (canSendToServer) {
            sendMessage(message, resend, null);
        } else if (MessageHelper.canResendTextWithPictures(message)) {
            // The caller's resend flag is not passed on; reSendTextWithPictures always sends with
            // resend false.
            reSendTextWithPictures(message);
        } else {
            MessageHelper.saveFailMessageToLocal(message);
        }
    }

    /**
     * 准备发送文件(附件)类消息时，先检测文件秒传库，有秒传的url直接发
     */
    @SuppressLint("CheckResult")
    private void sendForFileMessage(final IMMessage message, boolean resend) {
        final FileAttachment attachment = (FileAttachment) message.getAttachment();

        // The MD5 is computed from the local file on the io scheduler, and flatMap uses it with
        // the file name to query the quick-upload lookup. The result is handled on the main
        // thread.
        Observable.fromCallable(()
                        -> MD5.getFileMD5(new File(attachment.getPath())))
                .flatMap(fileMd5
                        -> FileRepository.getInstance().getQuickUploadInfo(attachment.getFileName(), fileMd5))
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            FileInfo fileInfo = response.getData();
                            // URL and MD5 are copied onto the attachment only when the response
                            // has data and a non-null URL. Otherwise the attachment is unchanged
                            // and sendFileMessage follows the normal upload path.
                            if (fileInfo != null) {
                                String quickUploadFileUrl = fileInfo.getFileUrl();
                                if (quickUploadFileUrl != null) {
                                    Blog.d(TAG, "quickUploadFileUrl= " + quickUploadFileUrl);
                                    attachment.setUrl(quickUploadFileUrl);
                                    attachment.setMd5(fileInfo.getFileMd5());
                                }
                            }
                            sendFileMessage(message, resend);
                        },
                        throwable -> {
                            // Any error, whether hashing the file or the lookup, does not stop the
                            // send; it falls through to the same sendFileMessage path with no URL
                            // filled in.
                            throwable.printStackTrace();
                            sendFileMessage(message, resend);
                        });
    }

    /**
     * 向本地服务器查询本文件(附件类消息)是否针对这个用户有秒传地址后，才发消息
     */
    private void sendFileMessage(final IMMessage message, boolean resend) {
        final FileAttachment attachment = (FileAttachment) message.getAttachment();

        // A non-empty URL means the file is already on the server, so the local save, queue and
        // compression steps are skipped.
        if (!TextUtils.isEmpty(attachment.getUrl())) {
            //文件已经存在服务器
            Blog.d(TAG, "sendFileMessage: 直接发送,url=" + attachment.getUrl());
            sendMessage(message, resend, null);
            return;
        }

        // With no URL and no readable local file there is nothing to upload, so the message is
        // stored locally as failed.
        if (TextUtils.isEmpty(attachment.getPath()) || !new File(attachment.getPath()).exists()) {
            //文件被删了
            MessageHelper.saveFailMessageToLocal(message);
            return;
        }

        //先将消息存入数据库，临时扣住消息不发
        CustomMessageConfig config = message.getConfig();
        // The message is held locally in the sending state with enableUnreadCount turned off. Each
        // branch of processFileTask sets it back to true just before the real send.
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The task is queued only after the local save succeeds; on any other result code
                // the message is neither queued nor sent.
                if (code == ResponseCode.RES_SUCCESS) {
                    Blog.i(TAG, "临时消息已入库，start processTask");
                    processFileTask(message, resend);
                }
            }
        });
    }

    /**
     * 文件压缩并发送
     */
    private void processFileTask(IMMessage message, boolean resend) {
        // The task key is the message UUID, matching the lookups in removeFromQueue, isInTask and
        // getRunningTaskProgress.
        Task task = new Task(message.getUuid()) {
            @Override
            public void run(final TaskCallback callback) {
                if (message.getAttachment() instanceof VideoAttachment) {
                    Blog.i(TAG, "视频消息，进入压缩，resend：" + resend);
                    final VideoAttachment attachment = (VideoAttachment) message.getAttachment();

                    // Output name: with an empty MD5, UUID "abc" and extension "mp4", this gives
                    // "abc.mp4"; with MD5 "f00" it gives "f00.mp4".
                    String md5FileName = (TextUtils.isEmpty(attachment.getMd5()) ? message.getUuid() : attachment.getMd5()) + "." + attachment.getExtension();
                    Blog.i(TAG, String.format("md5FileName:%s , md5:%s , extension:%s , fileName:%s", md5FileName, attachment.getMd5(), attachment.getExtension(), attachment.getFileName()));
                    // The same MD5 always maps to the same path in video storage, which is what
                    // the equality check below relies on.
                    final String md5Path = StorageUtil.getWritePath(md5FileName, StorageType.TYPE_VIDEO);
                    Blog.i(TAG, "开始压缩：" + attachment.getPath() + "，size:" + FileUtil.formatFileSize(attachment.getSize()) + "，压缩后Path：" + md5Path);

                    // The subscriber is built before the existence check so that a missing source
                    // goes through onError, which still sends the message.
                    RxFFmpegSubscriber rxFFmpegSubscriber = getRxFFmpegSubscriber(callback, md5Path, System.currentTimeMillis());
                    if (TextUtils.isEmpty(attachment.getPath()) || !new File(attachment.getPath()).exists()) {
                        rxFFmpegSubscriber.onError("视频原文件不存在，压缩失败");
                        return;
                    }

                    // If the source path is already the compressed target path, compression is
                    // skipped. onFinish then reads that file's size and sends.
                    if (TextUtils.equals(attachment.getPath(), md5Path)) {
                        //当前path 和 压缩的 md5File path 一模一样 那么认为是相同视频 不需要再压缩
                        rxFFmpegSubscriber.onFinish();
                        return;
                    }
                    // The FFmpeg helper writes the compressed file to md5Path and reports finish,
                    // progress, cancel or error to the subscriber.
                    VideoCompressHelper.Companion.getInstance().runFFmpeg(attachment.getPath(), md5Path, rxFFmpegSubscriber);
                } else {
                    //文件类消息直接发
                    Blog.i(TAG, "文件类型的消息，无需压缩，直接发送，resend：" + resend);
                    // Deleting the locally held placeholder copy before sending leaves only the
                    // message that the SDK send produces.
                    NIMClient.getService(MsgService.class).deleteChattingHistory(message, true);
                    CustomMessageConfig config = message.getConfig();
                    //发消息时，恢复未读数变化标识
                    config.enableUnreadCount = true;
                    message.setConfig(config);
                    sendMessage(message, resend, callback); //文件类消息直接发
                }
            }

            private RxFFmpegSubscriber getRxFFmpegSubscriber(TaskCallback callback, String md5FileAbsPath, long startTime) {
                return new RxFFmpegSubscriber() {
                    // Starts at -1 so the first non-negative progress value always differs and
                    // gets reported.
                    int lastProgress = -1;

                    @Override
                    public void onFinish() {
                        // The size is read from the compressed output, not the original, so the
                        // attachment reflects what is actually uploaded.
                        File md5File = new File(md5FileAbsPath);
                        Blog.i(TAG, "压缩时长：" + (System.currentTimeMillis() - startTime));
                        Blog.i(TAG, "onFinish,压缩完毕，开始发送消息,压缩后的视频大小：" + FileUtil.formatFileSize(md5File.length()));
                        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                        // Pointing the attachment at the compressed file makes the SDK upload it
                        // instead of the original.
                        attachment.setPath(md5FileAbsPath);
                        attachment.setSize(md5File.length());
                        message.setAttachment(attachment);

                        NIMClient.getService(MsgService.class).deleteChattingHistory(message, true);
                        CustomMessageConfig config = message.getConfig();
                        //发消息时，恢复未读数变化标识
                        config.enableUnreadCount = true;
                        message.setConfig(config);
                        // Clears the compression flag that updateCompressFlagLocalExtension set
                        // when the task was queued.
                        MessageHelper.removeCompressFlagLocalExtension(message);

                        sendMessage(message, resend, callback); //发消息
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (callback != null) {
                            // Negative values and repeats are dropped. A sequence 40, 40, 41
                            // reports 40 and then 41, each as a count out of 100.
                            if (progress >= 0 && lastProgress != progress)
                                callback.onProgress(progress, 100);
                        }
                        // Updated even when callback is null, so repeat detection stays
                        // consistent.
                        lastProgress = progress;
                    }

                    @Override
                    public void onCancel() {
                        Blog.i(TAG, "onCancel,压缩取消");
                        if (callback != null) {
                            // On cancel the message is not sent; the task is reported cancelled,
                            // and the local copy and compression flag are left as they are.
                            callback.onTaskCancel();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Blog.i(TAG, "onError,压缩失败：" + error);
                        // Compression failure still sends the message with the original,
                        // uncompressed file path.
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message, true);
                        CustomMessageConfig config = message.getConfig();
                        //发消息时，恢复未读数变化标识
                        config.enableUnreadCount = true;
                        message.setConfig(config);
                        MessageHelper.removeCompressFlagLocalExtension(message);

                        sendMessage(message, resend, callback); //压缩失败也发
                    }
                };
            }

            @Override
            public void cancel() {
                // Cancelling stops the shared FFmpeg helper instance.
                VideoCompressHelper.Companion.getInstance().exit();
            }
        };
        // The task is enqueued first, then the message is flagged as compressing, then execution
        // starts, so the flag is set before any compression callback can clear it.
        taskQueue.offer(task);
        MessageHelper.updateCompressFlagLocalExtension(message);
        taskQueue.execute(null);
    }

    /**
     * 获取压缩进度，任务不在运行中时返回-1
     */
    public float getRunningTaskProgress(IMMessage message) {
        // Returns progress only while the task is RUNNING; a task that is queued but waiting gives
        // -1, the same as no task.
        if (isInTask(message)) {
            Task task = taskQueue.get(message.getUuid());
            if (task != null && task.taskState == TaskQueue.TaskState.RUNNING) {
                return task.progress;
            }
        }
        return -1;
    }

    /**
     * True for any task still held by the queue, whether it is waiting or running.
     */
    public boolean isInTask(IMMessage message) {
        return taskQueue.get(message.getUuid()) != null;
    }

    /**
     * 图文消息中有图片上传失败，重发
     */
    public void reSendTextWithPictures(IMMessage customMessage) {
        // 标记为发送中，重新上传图片
        customMessage.setStatus(MsgStatusEnum.sending);

        final PicturesWithTextAttachment customAttachment = (PicturesWithTextAttachment) customMessage.getAttachment();
        // is_original is read from the local extension and defaults to false when the extension or
        // key is absent.
        Map<String, Object> localExtension = customMessage.getLocalExtension();
        boolean isOriginal = false;
        if (localExtension != null && localExtension.containsKey("is_original")) {
            isOriginal = (boolean) localExtension.get("is_original");
        }
        // 记录图文消息发送状态
        PicAndTextMsgSendingManager.recordPicAndTextMsgSendingState(customMessage.getUuid());
        //先保存消息，我们应用层逻辑维护消息状态
        NIMClient.getService(MsgService.class).saveMessageToLocal(customMessage, false);
        // After the images are uploaded, the callback checks the attachment again instead of
        // relying on the result code to decide between sending and failing.
        customAttachment.sendImagesToServer(customMessage, isOriginal, new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                // The locally saved copy is deleted first, so either the failed-message save or
                // the real send replaces it.
                NIMClient.getService(MsgService.class).deleteChattingHistory(customMessage, true);
                if (((PicturesWithTextAttachment) customMessage.getAttachment()).checkMessageBeanInvalid()) {
                    MessageHelper.saveFailMessageToLocal(customMessage);
                } else {
                    // Always sent with resend false, whatever the original call asked for.
                    sendMessage(customMessage, false, null);
                }

                // The sending-state record is cleared in both branches once the upload round ends.
                PicAndTextMsgSendingManager.removePicAndTextMsgSendingState(customMessage.getUuid());

            }
        });
    }

    /**
     * 追加会话配置和推送配置后发送消息
     */
    public void appendConfigAndSendMessage(IMMessage message) {
        // A resigned user or no network connection ends the call silently: the message is neither
        // sent nor saved as failed.
        if (UserInfoHelper.isUserResignationByMsg(message)) {
            Blog.e("CachedRedPacket", "appendConfigAndSendMessage failed because of resignation");
            return;
        }
        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e("CachedRedPacket", "appendConfigAndSendMessage failed because of network.");
            return;
        }

        Blog.d("CachedRedPacket", "appendConfigAndSendMessage");
        // Session config, team-member push and push config are all attached before dispatch, so
        // every send path carries them.
        MessageHelper.appendCustomConfigInSession(message);
        MessageHelper.appendTeamMemberPush(message);
        MessageHelper.appendPushConfig(message);
        // Goes through the public dispatch, so picture-with-text, file and video messages still
        // take their own paths.
        MessageSender.getInstance().sendMessage(message, false);
    }

    /**
     * 若是单聊，对方未激活，添加提示，并发短信
     */
    private void saveNotActiveTipAndSendMSMInP2PSession(IMMessage message) {
        // Proceeds only for a person-to-person session whose contact is not active.
        boolean inP2PSession = UserInfoHelper.isSessionWithPerson(message);
        boolean notActive = inP2PSession && !UserInfoHelper.isUserActiveStatusByAccount(message.getSessionId());
        if (!notActive) {
            return;
        }
        //向对方发送短信
        sendSMSToUnActivated(message);

        // The SMS above is requested even when no recent contact exists or a tip has already been
        // recorded.
        MsgService service = NIMClient.getService(MsgService.class);

        // The recent contact's extension is where the tip message UUID is stored, so without a
        // contact no tip is added.
        RecentContact contact = service.queryRecentContact(message.getSessionId(), message.getSessionType());
        if (contact == null) {
            return;
        }
        Map<String, Object> contactExtension = contact.getExtension();
        if (contactExtension == null) {
            contactExtension = new HashMap<>();
        }

        // The stored key limits each contact to one inactive tip, however many messages are sent.
        if (contactExtension.containsKey("notActiveTipMsgUuid")) {
            //已经有未激活提示气泡，则不需要再加（短信照发）
            return;
        }

        //添加未激活提示气泡
        IMMessage tipMsg = MessageHelper.createTipMessageSaveToLocal(
                message.getSessionId(),
                SessionTypeEnum.P2P,
                NimUIKit.getContext().getString(R.string.message_not_active_status_tip));
        Map<String, Object> map = new HashMap<>();
        String originalContent = MessageHelper.getContent(message);
        // Content longer than 50 characters is cut: a 120-character text keeps its first 50.
        if (originalContent.length() > 50) {
            originalContent = originalContent.substring(0, 50);
        }
        map.put("notActiveOriginalContent", originalContent);
        tipMsg.setLocalExtension(map);
        service.updateIMMessage(tipMsg);

        // The tip UUID is saved into the contact extension that the check above reads.
        contactExtension.put("notActiveTipMsgUuid", tipMsg.getUuid());
        contact.setExtension(contactExtension);
        service.updateRecent(contact);
    }

    /**
     * 向对方发送短信
     */
    @SuppressLint("CheckResult")
    private void sendSMSToUnActivated(IMMessage message) {
        // The request is fire-and-forget: the response body is ignored and errors are only
        // printed.
        SendMsgToUnActivatedRequest request = new SendMsgToUnActivatedRequest(message.getSessionId());
        ChatApiRepository.Companion.getInstance().sendMsgToUnActivated(request)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {

                }, Throwable::printStackTrace);
    }

    @SuppressLint("CheckResult")
    private void addQuickUploadInfo(IMMessage message) {
        // Only MsgTypeEnum.file is recorded, so video messages never add quick-upload entries.
        if (message.getMsgType() != MsgTypeEnum.file) {
            return;
        }

        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // An entry needs both an MD5 and a URL; if either is missing, nothing is recorded.
        if (attachment == null || attachment.getMd5() == null || attachment.getUrl() == null) {
            return;
        }

        // Registers display name, MD5 and URL so a later send of the same file can find the URL in
        // sendForFileMessage and skip the upload.
        FileRepository.getInstance()
                .addQuickUploadInfo(attachment.getDisplayName(), attachment.getMd5(), attachment.getUrl())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Blog.d(TAG, "onSuccess: " + response), Throwable::printStackTrace);
    }

    /**
     * Logs only file-type messages. Timestamps are in epoch milliseconds, status is "0" or "-1",
     * and size is 0 when there is no attachment.
     */
    private void uploadSendFileEvent(long startTime, long endTime, IMMessage message, boolean success) {
        if (message.getMsgType() == MsgTypeEnum.file) {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            HashMap<String, String> map = new HashMap<>();
            map.put("sendStartTime", String.valueOf(startTime));
            map.put("endTime", String.valueOf(endTime));
            map.put("status", success ? "0" : "-1");
            map.put("messageId", message.getUuid());
            map.put("size", String.valueOf(attachment == null ? 0 : attachment.getSize()));
            HubbleStatisticsSDK.onEvent(NimUIKit.getContext(), EventType.CLICK.getType(), "7528810942457856", "", map);
        }
    }
}
