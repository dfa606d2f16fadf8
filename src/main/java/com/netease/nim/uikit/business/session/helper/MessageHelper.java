/*
 * Static helpers around IM SDK messages: they decide which UI actions (point, collect, reply,
 * forward, copy, multi-select, receipts) a message allows, filter notifications the session list
 * should hide, and build text digests and previews. Many helpers read or write flags in a
 * message's local or remote extension map, so the key strings used by setters and readers must
 * stay identical; only some setters also persist through MsgService.updateIMMessage.
 * createMultiRetweet serializes, optionally RC4-encrypts, writes, uploads and wraps a message list
 * into one custom message returned through a callback. The singleton instance handles revocation
 * by saving a local tip whose "isRevokeMessage" flag isRevokeMessage later reads.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.ixtavan.ei.common.event.MessageRevokeEvent;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.RockUtils;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ClipboardUtil;
import com.ixtavan.ei.library.utils.FileUtil;
import com.ixtavan.ei.library.utils.MD5;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.demo.session.extension.AVCallTeamAttachment;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.wrapper.MessageRevokeTip;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.superteam.SuperTeam;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenberix.live.videomeeting.callback.Reason;

import external.json.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

/**
 * Almost every member is static; only the revoke and checked-item helpers need the instance from
 * getInstance().
 */
public class MessageHelper {
    /**
     * Used both as the log tag and as the file-name prefix of the temporary merged-forward file,
     * so changing it renames those files.
     */
    public static String TAG = "MessageHelper";

    /**
     * Maximum number of characters kept for each sender's digest in a merged-forward preview.
     */
    private static final int SHOW_TIP_MAX_LENGTH = 100;

    /**
     * Minimal SecretKey that hands every call to an inner SecretKeySpec built for the "RC4"
     * algorithm, so Cipher.init can take it directly.
     */
    private static class RC4SecretKey implements SecretKey {
        @Override
        public String getAlgorithm() {
            return spec.getAlgorithm();
        }

        @Override
        public byte[] getEncoded() {
            return spec.getEncoded();
        }

        @Override
        public String getFormat() {
            return spec.getFormat();
        }

        /**
         * The key bytes are given to SecretKeySpec unchanged; encryptByRC4 and decryptByRC4 build
         * one of these per call.
         */
        private RC4SecretKey(byte[] keyBytes) {
            spec = new SecretKeySpec(keyBytes, "RC4");
        }

        private SecretKeySpec spec;
    }

    /**
     * Returns 16 random bytes that are each one of the sixteen ASCII characters 0-9 and a-f, so
     * the key stays printable and can later be carried as a String in the merged-forward
     * attachment.
     */
    public static byte[] genRC4Key() {
        byte[] keyChars = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        SecureRandom rand = new SecureRandom(SecureRandom.getSeed(32));
        byte[] key = new byte[16];
        rand.nextBytes(key);
        for (int i = 0; i < key.length; i++) {
            // A Java byte is signed, so key[i] % 16 lies between -15 and 15; Math.abs folds it
            // into 0..15. Example: byte -3 gives -3 % 16 = -3, abs 3, character '3'; byte 26 gives
            // 10, character 'a'.
            key[i] = keyChars[Math.abs(key[i] % (keyChars.length))];
        }
        return key;
    }

    /**
     * On success returns a new ciphertext array of the same length as the input; the catch returns
     * the very same input array, and createMultiRetweet tells the two outcomes apart by reference
     * comparison.
     */
    public static byte[] encryptByRC4(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, new RC4SecretKey(key));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            // Returning the caller's array, not a copy, is what lets callers detect failure with
            // != on the reference.
            return data;
        }
    }

    /**
     * Unlike encryptByRC4, a failure here returns null, so callers must check for null before
     * using the plaintext.
     */
    public static byte[] decryptByRC4(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, new RC4SecretKey(key));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance() call, when
     * InstanceHolder is initialized, with no explicit locking.
     */
    static class InstanceHolder {
        static final MessageHelper instance = new MessageHelper();
    }

    public static MessageHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The toast is shown before copying. Plain messages copy getContent(); a picture-with-text
     * message copies the body of its input text bean instead, unless checkMessageTextEmpty()
     * reports no text, in which case getContent() is kept.
     */
    public static void onCopyMessageItem(IMMessage message) {
        Context context = NimUIKit.getContext();
        ToastUtils.showToast(NimUIKit.getContext(), context.getResources().getString(R.string.message_copy_clipboard));
        String content = message.getContent();
        if (isPictureWithTextMessage(message)) {
            if (!((PicturesWithTextAttachment) message.getAttachment()).checkMessageTextEmpty()) {
                content = ((PicturesWithTextAttachment) message.getAttachment()).getInputTextMessageBean().getBody();
            }
        }
        ClipboardUtil.clipboardCopyText(context, content);
    }

    public static boolean isFileOrVideoMessage(IMMessage msg) {
        MsgTypeEnum msgType = msg.getMsgType();
        return msgType == MsgTypeEnum.file || msgType == MsgTypeEnum.video;
    }

    /**
     * True only for a notification attachment inside a Team session that RockUtils.getGoTuTeamById
     * resolves to a team.
     */
    private static boolean allMemberTeamShouldIgnore(IMMessage msg) {
        return msg.getAttachment() instanceof NotificationAttachment && isAllMembersTeam(msg);
    }

    /**
     * 是否需要忽略消息
     */
    public static boolean shouldIgnore(IMMessage msg) {
        // Filtering happens only when the user preference is on and the message has an attachment;
        // otherwise the method falls through to false. Checks run in a fixed order and the first
        // one that returns decides: all-members team notifications, opened red packets, then team
        // notification rules, then audio/video call rules.
        if (UserPreferences.getMsgIgnore() && msg.getAttachment() != null) {
            if (allMemberTeamShouldIgnore(msg)) {
                return true;
            }
            if (msg.getAttachment() instanceof RedPacketOpenedAttachment) {
                RedPacketOpenedAttachment redPacketOpenedAttachment = (RedPacketOpenedAttachment) msg.getAttachment();
                // An opened red packet is shown only when belongTo reports it as the current
                // account's.
                return !redPacketOpenedAttachment.belongTo(DemoCache.getAccount());
            }

            if (msg.getAttachment() instanceof NotificationAttachment) {
                NotificationAttachment notificationAttachment = (NotificationAttachment) msg.getAttachment();
                // The current user's own membership in this team decides which leave and kick
                // notices stay visible.
                TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(msg.getSessionId(), NimUIKit.getAccount());
                TeamMemberType teamMemberType = null;
                // With no cached member, teamMemberType stays null; null equals neither Owner nor
                // Manager, so the leave and kick rules below treat the user as an ordinary member.
                if (teamMember != null) {
                    teamMemberType = teamMember.getType();
                }

                //来自客户端类型32的群资料更新或离群通知可以过滤。
                if (msg.getFromClientType() == 32
                        && (notificationAttachment.getType() == NotificationType.UpdateTeam
                        || notificationAttachment.getType() == NotificationType.LeaveTeam)) {
                    // This check precedes the UpdateTeam extension rule below, so for client type
                    // 32 an UpdateTeam notice is hidden whatever fields it changed.
                    return true;
                }

                //如果是别人离开群可以过滤。
                if (notificationAttachment.getType() == NotificationType.LeaveTeam) {
                    //(如果是自己主动离开群聊的消息不能过滤。)
                    if (!TextUtils.equals(NimUIKit.getAccount(), msg.getFromAccount())) {
                        //如果是群主和管理员不过滤，让自己看到有人离开的消息提示
                        if(TeamMemberType.Owner != teamMemberType && TeamMemberType.Manager != teamMemberType) {
                            // Reached only when someone else left and the current user is neither
                            // owner nor manager; owners, managers and the leaver's own notice fall
                            // through to the later rules.
                            return true;
                        }
                    }
                }

                //如果是踢出事件可以过滤。
                if (notificationAttachment.getType() == NotificationType.KickMember) {
                    // The targets are scanned first, so a kick notice naming the current account
                    // is always kept, even for an ordinary member; otherwise only owners and
                    // managers keep it.
                    MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) notificationAttachment;
                    for (String account : memberChangeAttachment.getTargets()) {
                        if (account.equals(NimUIKit.getAccount())) {//如果是自己被踢则不过滤
                            return false;
                        }
                    }

                    //群主和管理员可以看到有人被踢的提示
                    if (TeamMemberType.Owner != teamMemberType && TeamMemberType.Manager != teamMemberType) {
                        return true;
                    }
                }

                //如果是摘除管理员可以过滤。
                if (notificationAttachment.getType() == NotificationType.RemoveTeamManager) {
                    // Removing a team manager is hidden for every viewer, regardless of role.
                    return true;
                }

                //如果群聊只是修改群拓展字段可以过滤。
                if (notificationAttachment.getType() == NotificationType.UpdateTeam) {
                    // Hidden only when Extension is the single updated field. Example: a notice
                    // changing name and extension has two keys and stays visible.
                    UpdateTeamAttachment updateTeamAttachment = (UpdateTeamAttachment) notificationAttachment;
                    Set<TeamFieldEnum> filed = updateTeamAttachment.getUpdatedFields().keySet();
                    if (filed.size() == 1 && filed.contains(TeamFieldEnum.Extension)) {
                        return true;
                    }
                }
            } else if (msg.getAttachment() instanceof AVCallP2PAttachment) {
                // Self-removed calls are hidden first; after that only the receiver id and reason
                // code matter.
                AVCallP2PAttachment attachment = (AVCallP2PAttachment) msg.getAttachment();

                if (attachment.getReasonCode() == Reason.CallEndTypeSelfRemoved.getType()) {
                    return true;
                }

                int reasonCode = attachment.getReasonCode();

                // When the current account is the receiver this branch is skipped and the method
                // ends at the final return false, so the record is shown.
                if (!TextUtils.equals(attachment.getReceiveId(), NimUIKit.getAccount())) { //如果不是发送给自己的消息
                    if ((reasonCode == Reason.CallEndTypeSponsorCancel.getType()
                            || reasonCode == Reason.CallEndTypeResponderTimeout.getType()
                            || reasonCode == Reason.CallEndTypeResponderBusy.getType()
                            || reasonCode == Reason.CallEndTypeSponsorTimeout.getType()))
                        {
                        // For the four listed end reasons a record addressed to someone else is
                        // still shown.
                        return false;
                    }

                    // Inside this branch the receiver is already known to differ from the current
                    // account, so this expression is true and every other reason code is hidden.
                    return !TextUtils.equals(attachment.getReceiveId(), NimUIKit.getAccount());
                }
            } else if (msg.getAttachment() instanceof AVCallTeamAttachment) {
                // Team call records follow a stricter rule than P2P ones: apart from the
                // self-removed case, only records whose receiver is the current account are shown.
                AVCallTeamAttachment attachment = (AVCallTeamAttachment) msg.getAttachment();
                if (attachment.getReasonCode() == Reason.CallEndTypeSelfRemoved.getType()) {
                    return true;
                }

                return !TextUtils.equals(attachment.getReceiveId(), NimUIKit.getAccount());
            } else if (msg.getAttachment() instanceof AVCallCreateAttachment) {
                //不是音视频助手发来的会议创建消息需要屏蔽
                return !isAudioVideoAssistantSession(msg.getFromAccount());
            }
        }

        return false;
    }

    /**
     * Compares against a fixed assistant account id chosen by AppConfig.getCurrentEnv(): values 3,
     * 2 and 1 each have their own id, and any other value uses the last one. A null sessionId
     * returns false because equals is called on the literal.
     */
    public static boolean isAudioVideoAssistantSession(String sessionId) {
        int currentEnv = AppConfig.getCurrentEnv();
        if (currentEnv == 3) {
            return "e2867dfed8ee4d6599c861b4ee320936".equals(sessionId);
        } else if (currentEnv == 2) {
            return "4b601e8a444c4bdfa99f443570ef9cb0".equals(sessionId);
        } else if (currentEnv == 1) {
            return "200729bceab347f4868dfed66e3ea10c".equals(sessionId);
        } else {
            return "2a1b6c5735074052abaad3c8dcab723d".equals(sessionId);
        }
    }

    /**
     * Builds the one-line session-list digest: text returns its content, media types return a
     * localized placeholder, files append the display name, and only the listed custom attachments
     * supply their own text; stickers and emoticons are covered here, red packets are not.
     */
    public static String getMsgDigestInSession(IMMessage message) {
        MsgTypeEnum msgType = message.getMsgType(); // 消息类型
        String digest;

        switch (msgType) {
            case text:
                digest = message.getContent();
                break;
            case image:
                digest = NimUIKit.getContext().getString(R.string.nim_status_bar_image_message);
                break;
            case video:
                digest = NimUIKit.getContext().getString(R.string.nim_status_bar_video_message);
                break;
            case audio:
                digest = NimUIKit.getContext().getString(R.string.nim_status_bar_audio_message);
                break;
            case file:
                if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                    digest = NimUIKit.getContext().getString(R.string.nim_status_bar_file_message) + " " + fileAttachment.getDisplayName();
                } else {
                    digest = NimUIKit.getContext().getString(R.string.nim_status_bar_file_message);
                }
                break;
            case custom:
                if (message.getAttachment() instanceof PicturesWithTextAttachment) {
                    digest = ((PicturesWithTextAttachment) message.getAttachment()).getContent();
                } else if (message.getAttachment() instanceof LinkAttachment) {
                    digest = ((LinkAttachment) message.getAttachment()).getContent();
                } else if (message.getAttachment() instanceof StickerAttachment) {
                    digest = ((StickerAttachment) message.getAttachment()).getContent();
                } else if (message.getAttachment() instanceof EmoticonAttachment) {
                    digest = ((EmoticonAttachment) message.getAttachment()).getContent();
                } else if (message.getAttachment() instanceof MultiRetweetAttachment) {
                    MultiRetweetAttachment multiRetweetAttachment = (MultiRetweetAttachment) message.getAttachment();
                    // The merged-forward digest joins the attachment's content and its session
                    // name with one space.
                    digest = multiRetweetAttachment.getContent() + " " + multiRetweetAttachment.getSessionName();
                } else if (message.getAttachment() instanceof MarkdownAttachment) {
                    digest = ((MarkdownAttachment) message.getAttachment()).getContent();
                } else {
                    digest = "[未知消息类型]";
                }
                break;
            default:
                digest = "[未知消息类型]";
        }

        return digest;
    }

    /**
     * Returns the cached display name for a P2P user, team or super team, or null when the
     * provider has nothing cached or the session type is any other value. The P2P branch assumes
     * the user-info provider returns SessionListBean objects.
     */
    public static String getStoredNameFromSessionId(String id, SessionTypeEnum typeEnum) {
        String name = null;

        switch (typeEnum) {
            case P2P: {
                SessionListBean u = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(id);
                if (u == null) {
                    break;
                }
                name = u.getName();
                break;
            }
            case Team: {
                Team u = NimUIKit.getTeamProvider().getTeamById(id);
                if (u == null) {
                    break;
                }
                name = u.getName();
                break;
            }
            case SUPER_TEAM: {
                SuperTeam u = NimUIKit.getSuperTeamProvider().getTeamById(id);
                if (u == null) {
                    break;
                }
                name = u.getName();
                break;
            }
            default: {
                break;
            }
        }

        return name;
    }

    /**
     * true sets the chatting account to MSG_CHATTING_ACCOUNT_NONE, declaring no session open;
     * false sets MSG_CHATTING_ACCOUNT_ALL, declaring every session open, which the SDK uses to
     * decide whether to raise notifications.
     */
    public static void enableMsgNotification(Boolean enable) {
        if (enable) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_ALL, SessionTypeEnum.None);
        }
    }

    /**
     * Logs the session id, server id and raw remote extension, then posts them to the crash
     * reporter as a caught exception so malformed mention data is recorded without crashing.
     */
    private static void reportMsgRemoteExtension(IMMessage message) {

        String errorInfo = "getContentWithAitColor invalid,sessionID=" + message.getSessionId()
                + ",serverID=" + message.getServerId()
                + ",remoteExtension=" + message.getRemoteExtension();
        Blog.e(TAG, errorInfo);
        CrashReport.postCatchedException(new Exception(errorInfo));
    }

    /**
     * Valid only for a list of exactly two entries, each within 0..textLen inclusive. Example:
     * text length 5 accepts [1, 3] and [0, 5] but rejects [2, 6] or a three-entry list. Start and
     * end are checked independently, not against each other.
     */
    private static boolean checkRangeValid(ArrayList<Integer> rangeList, int textLen) {
        if (rangeList == null || rangeList.size() != 2) {
            return false;
        }

        if (rangeList.get(0) >= 0 && rangeList.get(0) <= textLen
                && rangeList.get(1) >= 0 && rangeList.get(1) <= textLen) {
            return true;
        }
        return false;
    }

    /**
     * Colours mention ranges read from the remote extension path "mention" → "mentions" → each
     * entry's "range". Any cast or span error jumps to the catch, which reports the message and
     * returns the builder with whatever spans were already applied.
     */
    public static SpannableStringBuilder getContentWithAitColor(String message, IMMessage imMessage) {
        if (message == null) {
            Log.w(TAG, "getContentWithAitColor text=null");
            return new SpannableStringBuilder("");
        }

        // Replacing \r with \n keeps the string length unchanged, so the stored character offsets
        // still line up with the text.
        message = message.replaceAll("\r", "\n");
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        try {
            Map<String, Object> remoteExtension = imMessage.getRemoteExtension();

            if (remoteExtension != null) {
                HashMap<String, Object> mentionMap = (HashMap<String, Object>) remoteExtension.get("mention");

                if (mentionMap != null) {
                    ArrayList<HashMap<String, Object>> mentions = (ArrayList<HashMap<String, Object>>) mentionMap.get("mentions");

                    if (mentions != null) {
                        for (HashMap<String, Object> map : mentions) {
                            ArrayList<Integer> range = (ArrayList<Integer>) map.get("range");

                            if (checkRangeValid(range, message.length())) {
                                int foregroundcolor = DemoCache.getContext().getResources().getColor(R.color.color_FF6C00);
                                ForegroundColorSpan span = new ForegroundColorSpan(foregroundcolor);
                                // The second range value is the span end, which setSpan treats as
                                // exclusive; for "@Tom hi" a range [0, 4] colours "@Tom".
                                ssb.setSpan(span, range.get(0), range.get(1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            } else {
                                // An invalid range is reported and skipped; the loop continues
                                // with the remaining mentions.
                                reportMsgRemoteExtension(imMessage);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportMsgRemoteExtension(imMessage);
        }

        return ssb;
    }

    /**
     * 创建提示消息并保存到本地
     */
    public static IMMessage createTipMessageSaveToLocal(String SessionId, SessionTypeEnum sessionTypeEnum, String tip) {
        // The tip is marked success and excluded from the unread count; passing true to
        // saveMessageToLocal lets observers be notified, unlike saveFailMessageToLocal which
        // passes false.
        IMMessage message = MessageBuilder.createTipMessage(SessionId, sessionTypeEnum);
        message.setContent(tip);
        message.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);

        return message;
    }

    /**
     * 将本地文件路径保存到消息的本地扩展字段中。
     */
    public static void saveLocalPathToExtension(IMMessage message, String localPath) {
        // Writes under the key "localPath" and persists with updateIMMessage;
        // getLocalPathFromExtension reads the same key and returns "" when it is absent.
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }

        localExt.put("localPath", localPath);
        message.setLocalExtension(localExt);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * Indexed variant for messages holding several files: index 2 is stored as "localPath_2" and
     * must be read back with the matching index.
     */
    public static void saveLocalPathToExtension(IMMessage message, int index, String localPath) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }

        localExt.put("localPath_" + index, localPath);
        message.setLocalExtension(localExt);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * Persists only when the flag was actually present, so a message without it triggers no
     * database update.
     */
    public static void removeCompressFlagLocalExtension(IMMessage message) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            return;
        }

        if (localExt.containsKey("flag_compression")) {  //flag_compression：压缩标识
            localExt.remove("flag_compression");
            message.setLocalExtension(localExt);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
        }
    }

    /**
     * The value stored is the string "true", not a Boolean; readers of this flag must compare
     * accordingly.
     */
    public static void updateCompressFlagLocalExtension(IMMessage message) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }

        localExt.put("flag_compression", "true");
        message.setLocalExtension(localExt);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * The flag is set in memory first and then saved by saveFailMessageToLocal, which also marks
     * the message failed and saves it without a new-message notification.
     */
    public static void appendResignationLocalExtensionAndSave(IMMessage message) {
        Map<String, Object> localExt = message.getLocalExtension();
        if (localExt == null) {
            localExt = new HashMap<>();
        }

        localExt.put("resignation_fail_message_key", "true");
        message.setLocalExtension(localExt);
        saveFailMessageToLocal(message);
    }

    /**
     * Sets the flag only in memory; unlike the path and compression setters there is no
     * updateIMMessage, so callers persist the message themselves if the flag must survive.
     */
    public static void setMessageForwardLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            ext = new HashMap<>();
        }

        ext.put("isForwardMessage", true);   //isForwardMessage,标记消息为转发消息。
        message.setLocalExtension(ext);
    }

    public static void removeForwardMessageLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            return;
        }

        // Only the key's presence matters to isForwardMessage, so removing the key is how the flag
        // is cleared.
        if (ext.containsKey("isForwardMessage")) {
            ext.remove("isForwardMessage");
            message.setLocalExtension(ext);
        }
    }

    public static boolean isForwardMessage(IMMessage message) {
        if (message == null || message.getLocalExtension() == null) {
            return false;
        }
        Map<String, Object> ext = message.getLocalExtension();
        return ext.containsKey("isForwardMessage");
    }

    /**
     * Memory-only like the forward flag; isShowInForwardDialog checks key presence and ignores the
     * stored value.
     */
    public static void setMessageShowForwardDialogLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            ext = new HashMap<>();
        }

        ext.put("isSetToForwardDialog", true);   //isSetToForwardDialog，标记消息显示在转发对话框中。
        message.setLocalExtension(ext);
    }

    public static void removeShowInForwardDialogLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            return;
        }

        if (ext.containsKey("isSetToForwardDialog")) {
            ext.remove("isSetToForwardDialog");
            message.setLocalExtension(ext);
        }
    }

    public static boolean isShowInForwardDialog(IMMessage message) {
        if (message == null || message.getLocalExtension() == null) {
            return false;
        }
        Map<String, Object> ext = message.getLocalExtension();
        return ext.containsKey("isSetToForwardDialog");
    }

    /**
     * Memory-only presence flag read by isOnlyShowThisPic; nothing in this class clears it.
     */
    public static void setOnlyShowThisPicLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            ext = new HashMap<>();
        }

        ext.put("onlyShowThisPic", true);   //onlyShowThisPic 只显示一张图片
        message.setLocalExtension(ext);
    }

    public static boolean isOnlyShowThisPic(IMMessage message) {
        if (message == null || message.getLocalExtension() == null) {
            return false;
        }
        Map<String, Object> ext = message.getLocalExtension();
        return ext.containsKey("onlyShowThisPic");
    }

    /**
     * Writes into the remote extension, which travels with the message rather than staying on this
     * device; nothing is persisted here.
     */
    public static void setOrigRemoteExtension(IMMessage message) {
        if (message == null) {
            return;
        }

        Map<String, Object> ext = message.getRemoteExtension();
        if (ext == null) {
            ext = new HashMap<>();
        }

        ext.put("isOrigin", false);
        message.setRemoteExtension(ext);
    }

    /**
     * Each of the custom-message checks that follow requires both the custom message type and a
     * specific attachment class; only isMultiRetweet also accepts a null message.
     */
    public static boolean isLinkMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof LinkAttachment;
    }

    public static boolean isStickerMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof StickerAttachment;
    }

    public static boolean isCollectEmoticonMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof EmoticonAttachment;
    }

    public static boolean isMarkdownMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof MarkdownAttachment;
    }

    public static boolean isMultiRetweet(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof MultiRetweetAttachment;
    }

    public static boolean isPictureWithTextMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof PicturesWithTextAttachment;
    }

    public static boolean isSystemCardMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof SysCardAttachment;
    }

    public static boolean isRedPacketMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof RedPacketAttachment;
    }

    /**
     * A null attachment gives false, since instanceof is false for null.
     */
    public static boolean isAVCallMessage(MsgAttachment messageAttachment) {
        if (messageAttachment instanceof AVCallCreateAttachment ||
                messageAttachment instanceof AVCallTeamAttachment ||
                messageAttachment instanceof AVCallP2PAttachment) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-custom messages return false before the cast, so only custom attachments are checked
     * against the three call types.
     */
    public static boolean isAVCallMessage(IMMessage msg) {
        if(msg.getMsgType() == MsgTypeEnum.custom) {
            CustomAttachment messageAttachment = (CustomAttachment)msg.getAttachment();
            if (messageAttachment instanceof AVCallCreateAttachment ||
                    messageAttachment instanceof AVCallTeamAttachment ||
                    messageAttachment instanceof AVCallP2PAttachment) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 收到消息是否应该发送消息已读。
     */
    public static boolean isNeedSendTeamAckNormal(IMMessage msg) {
        // Adds the message's own needMsgAck() requirement on top of the general eligibility rules
        // of isNeedSendAck.
        boolean result = false;
        if (msg != null) {
            if (msg.needMsgAck() && isNeedSendAck(msg)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Eligible only for Team sessions (super teams excluded) with status success or read,
     * excluding notification and tip types, revoke tips, call records and opened red packets;
     * shouldIgnoreRevokeMessage holds the notification/tip exclusion.
     */
    public static boolean isNeedSendAck(IMMessage msg) {
        boolean isMessageValid = msg != null;
        if (!isMessageValid) {
            return false;
        }
        boolean isMsgAckStatus = (msg.getStatus() == MsgStatusEnum.success || msg.getStatus() == MsgStatusEnum.read);
        boolean isTeamMessage = (msg.getSessionType() == SessionTypeEnum.Team);
        boolean shouldIgnoreRevokeMessage = msg.getMsgType() != MsgTypeEnum.notification && msg.getMsgType() != MsgTypeEnum.tip;
        boolean isRevokeMessage = MessageHelper.isRevokeMessage(msg);
        boolean isAVCallMessage = isAVCallMessage(msg);
        boolean isRedPacketOpenMessage = isRedPacketOpenMessage(msg);
        return isMessageValid && isMsgAckStatus && isTeamMessage && shouldIgnoreRevokeMessage && !isRevokeMessage && !isAVCallMessage && !isRedPacketOpenMessage;
    }

    /**
     * 是否需要增加已读人员
     */
    public static boolean needToGetCustomReceipt(IMMessage msg, long friendLastReadTime1, long teamLastReadTime1) {
        // Both timestamp comparisons are strict. Example: message time 1000 with friend read time
        // 900 and team read time 1000 returns false, because 1000 is not greater than 1000.
        if (msg.getDirect() == MsgDirectionEnum.Out && //发送的消息
                MessageHelper.isNeedSendAck(msg) && //需要发送ACK的消息
                TeamHelper.isEnableManageTeamMySelf(msg.getSessionId()) &&
                msg.getTime() > friendLastReadTime1 && //消息时间大于该已读时间戳
                msg.getTime() > teamLastReadTime1 //消息时间大于该已读时间戳
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A session counts as a robot chat only when the robot provider knows its account.
     */
    public static boolean isChatWithRobot(String sessionId) {
        return NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null;
    }

    /**
     * Returns either the original message or a new robot message. A null aitManager and an
     * existing robot message both return the input unchanged, and these checks come before the
     * robot-session check.
     */
    public static IMMessage changeToRobotMsg(IMMessage message, String sessionId, AitManager aitManager) {
        if (aitManager == null) {
            return message;
        }
        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }

        // In a robot session only non-null text is converted, with the session id as robot
        // account; an empty string is replaced by a single space. Other message types go through
        // unchanged.
        if (isChatWithRobot(sessionId)) {
            if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null) {
                String content = message.getContent().equals("") ? " " : message.getContent();
                message = MessageBuilder.createRobotMessage(message.getSessionId(), message.getSessionType(),
                        message.getSessionId(), content, "01", content, null, null);
            }
        } else {
            // Outside a robot session the message is converted only when an @robot mention is
            // present; the shown text keeps the mention while the content sent to the robot has it
            // removed.
            String robotAccount = aitManager.getAitRobot();
            if (TextUtils.isEmpty(robotAccount)) {
                return message;
            }
            String text = message.getContent();
            String content = aitManager.removeRobotAitString(text, robotAccount);
            content = content.equals("") ? " " : content;
            message = MessageBuilder.createRobotMessage(message.getSessionId(), message.getSessionType(), robotAccount,
                    text, "01", content, null, null);
        }
        return message;
    }

    /**
     * Cached files are named by the MD5 of the URL, so the same URL always maps to the same read
     * and write path.
     */
    public static String getVideoReadPath(String url) {
        return StorageUtil.getReadPath(MD5.getStringMD5(url), StorageType.TYPE_VIDEO);
    }

    /**
     * Returns "" for an empty URL rather than hashing it; getOriPicWritePath returns null in the
     * same case, so callers of each must handle different empties.
     */
    public static String getVideoWritePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return StorageUtil.getWritePath(MD5.getStringMD5(url), StorageType.TYPE_VIDEO);
    }

    /**
     * Treats a non-empty read path as proof the file is cached.
     */
    public static boolean isVideoDownLoaded(String url) {
        return !TextUtils.isEmpty(getVideoReadPath(url));
    }

    public static boolean isRedPacketOpenMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof RedPacketOpenedAttachment;
    }

    /**
     * Only Team sessions qualify; super team sessions always return false here.
     */
    public static boolean isAllMembersTeam (IMMessage message) {
        return message.getSessionType() == SessionTypeEnum.Team && isAllMembersTeam(message.getSessionId());
    }

    /**
     * An all-members team is one that RockUtils can resolve by id; any other id returns false.
     */
    public static boolean isAllMembersTeam (String teamId) {
        return RockUtils.getGoTuTeamById(teamId) != null;
    }

    public static boolean isAVCallCreateMessage(IMMessage imMessage) {
        return imMessage.getMsgType() == MsgTypeEnum.custom && imMessage.getAttachment() instanceof AVCallCreateAttachment;
    }

    /**
     * Direction In alone is not enough: messages synced from another device of the same account
     * are excluded by the sender check.
     */
    public static boolean isReceivedMessage(IMMessage message) {
        return message.getDirect() == MsgDirectionEnum.In
                && !TextUtils.equals(message.getFromAccount(), NimUIKit.getAccount());
    }

    /**
     * Because && binds tighter than ||, this is (tip type with a non-null "isRevokeMessage" local
     * key) OR isDeleted(), so any deleted message counts as revoked whatever its type.
     */
    public static boolean isRevokeMessage(IMMessage message) {
        return message != null && (MsgTypeEnum.tip == message.getMsgType() && message.getLocalExtension() != null
                && message.getLocalExtension().get("isRevokeMessage") != null || message.isDeleted());
    }

    /**
     * Unlike isRevokeMessage, any message type with the "isRevokeMessage" key counts, and deleted
     * messages without it do not.
     */
    public static boolean isRevokeMessageForPointList(IMMessage message) {
        return message != null && message.getLocalExtension() != null
                && message.getLocalExtension().get("isRevokeMessage") != null;
    }

    //是否展示阅读状态，false 不展示，true 展示。
    public static boolean shouldDisplayReceipt(IMMessage msg) {
        // Only outgoing messages whose status is exactly success show a receipt; the read status
        // is not accepted here, unlike isNeedSendAck.
        if (msg == null || msg.getDirect() != MsgDirectionEnum.Out ||
                msg.getStatus() != MsgStatusEnum.success ||
                msg.getMsgType() == MsgTypeEnum.notification ||
                msg.getMsgType() == MsgTypeEnum.tip ||
                MessageHelper.isRevokeMessage(msg) ||
                isAVCallMessage(msg) ||
                MessageHelper.isRedPacketOpenMessage(msg)
        ) {
            return false;
        }
        return true;
    }

    /**
     * Points are offered only in ordinary Team sessions, not P2P, super teams or all-members
     * teams, and only for success or read messages of a pointable type.
     */
    public static boolean isSupportPoint(IMMessage message) {
        if (message == null) {
            return false;
        }

        if (message.getSessionType() != SessionTypeEnum.Team || isAllMembersTeam(message.getSessionId())) {
            return false;
        }

        return (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)
                && canPoint(message);
    }

    private static boolean canPoint(IMMessage message) {
        //可点赞的消息类型
        MsgTypeEnum type = message.getMsgType();
        // Logs the numeric type value on every call, so this runs once per message checked.
        Blog.d("MsgTypeEnum", "" + type.getValue());

        return type == MsgTypeEnum.text ||
                type == MsgTypeEnum.image ||
                type == MsgTypeEnum.audio ||
                type == MsgTypeEnum.video ||
                type == MsgTypeEnum.file ||
                isLinkMessage(message) ||
                isStickerMessage(message) ||
                isCollectEmoticonMessage(message) ||
                isPictureWithTextMessage(message) ||
                isMultiRetweet(message) ||
                isMarkdownMessage(message);
    }

    /**
     * Unlike isSupportPoint there is no session restriction, and service-number cards are
     * collectable even though they cannot receive points.
     */
    public static boolean isSupportCollect(IMMessage message) {
        if (message == null) {
            return false;
        }

        return (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)
                && (canPoint(message) || isServiceNumIMMessage(message));
    }

    public static boolean isServiceNumIMMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof ServiceNumAttachment;
    }

    public static boolean isSysCardIMMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof SysCardAttachment;
    }

    public static boolean isReactiveCardIMMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom &&
                message.getAttachment() instanceof ReactiveCardAttachment;
    }

    /**
     * Blocking local query; a missing message gives 0, and a null uuid is queried as the text
     * "null" by String.valueOf.
     */
    public static long getMessageTimeByUuid(String uuid) {
        List<IMMessage> result = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(new ArrayList<>(Collections.singletonList(String.valueOf(uuid))));
        if (result != null && !result.isEmpty()) {
            return result.get(0).getTime();
        } else {
            return 0;
        }
    }

    /**
     * Everything may be multi-selected except tips, notifications, red packets (sent or opened),
     * system cards, call records and reactive cards.
     */
    public static boolean isSupportSelectMore(IMMessage message) {
        if (message == null) {
            return false;
        }

        return message.getMsgType() != MsgTypeEnum.tip &&
                message.getMsgType() != MsgTypeEnum.notification &&
                !isRedPacketMessage(message) &&
                !isRedPacketOpenMessage(message) &&
                !isSysCardIMMessage(message) &&
                !isAVCallMessage(message)&&
                !isReactiveCardIMMessage(message);
    }

    /**
     * The type is passed separately from the message, so callers decide which type is checked;
     * audio and messages still sending are refused, everything else is allowed.
     */
    public static boolean isSupportForward(IMMessage message, MsgTypeEnum msgTypeEnum) {
        if (msgTypeEnum == MsgTypeEnum.audio) {
            return false;
        }

        if(message.getStatus() == MsgStatusEnum.sending) {
            return false;
        }

        return true;
    }

    /**
     * Copy is allowed for text, for picture-with-text with a non-empty text part, and for robot
     * messages whose attachment is present and was not sent by the robot.
     */
    public static boolean isSupportCopy(IMMessage message, MsgTypeEnum msgTypeEnum) {
        return msgTypeEnum == MsgTypeEnum.text ||
                ((isPictureWithTextMessage(message)) &&
                !((PicturesWithTextAttachment) message.getAttachment()).checkMessageTextEmpty()) ||
                (msgTypeEnum == MsgTypeEnum.robot && message.getAttachment() != null && !((RobotAttachment) message.getAttachment()).isRobotSend());
    }

    public static boolean isSupportReply(IMMessage message) {
        if (message == null) {
            return false;
        }

        // Base rule shared by every session type: the message must be delivered, not a
        // system-style type, not a red packet and not a call record.
        boolean result = message.getStatus() != MsgStatusEnum.sending
                && message.getStatus() != MsgStatusEnum.fail
                && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification
                && message.getMsgType() != MsgTypeEnum.undef
                && !isRedPacketMessage(message)
                && !isAVCallMessage(message);

        if (!result) {
            return false;
        }

        // P2P chats with system or service-number accounts cannot be replied to; other P2P chats
        // keep the base result.
        if (SessionTypeEnum.P2P == message.getSessionType()) {
            SessionListBean p2PInfo = (SessionListBean)NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId());
            if (p2PInfo != null &&
                    (p2PInfo.isSystemNum()  || p2PInfo.isServiceNum())) {
                return false;
            }
        } else {
            // In an all-members team only the team owner or a manager may reply; other teams keep
            // the base result.
            if (isAllMembersTeam(message.getSessionId())) {
                return TeamHelper.isTeamOwnerOrManager(message.getSessionId(), NimUIKit.getAccount());
            }
        }

        return result;
    }

    /**
     * Returns "" when the key is absent, so callers test emptiness rather than null.
     */
    public static String getLocalPathFromExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext != null && ext.containsKey("localPath")) {
            return (String) ext.get("localPath");
        } else {
            return "";
        }
    }

    /**
     * Must use the same index that was passed to the indexed saveLocalPathToExtension.
     */
    public static String getLocalPathFromExtension(IMMessage message, int index) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext != null && ext.containsKey(("localPath_" + index))) {
            return (String) ext.get(("localPath_" + index));
        } else {
            return "";
        }
    }

    public static boolean isSupportSwipeReply(IMMessage message) {
        if (message == null) {
            return false;
        }

        // The extra checks repeat conditions already enforced by isSupportReply, so for a non-null
        // message the result equals isSupportReply.
        boolean result = isSupportReply(message)
                && MsgTypeEnum.tip != message.getMsgType()
                && MsgTypeEnum.notification != message.getMsgType()
                && !isAVCallMessage(message);

        return result;
    }

    /**
     * Ignores a wrapper whose key uuid belongs to another message, so a late update cannot
     * overwrite the wrong message.
     */
    public static void saveQuickCommentToLocalExtension(IMMessage message, QuickCommentOptionWrapper wrapper) {
        if (wrapper == null || message == null) {
            return;
        }

        if (!TextUtils.equals(wrapper.getKey().getUuid(), message.getUuid()) ) {
            return;
        }

        ArrayList<QuickCommentOption> options = wrapper.getQuickCommentList();
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            ext = new TreeMap<>();
        }

        if (options != null && options.size() > 0) {
            // Sorts the wrapper's own list in place, oldest first by time, before it is serialized
            // to JSON.
            Collections.sort(options, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));
            ext.put("quickComment", JsonUtil.toJson(options));
        } else {
            // An empty or null list removes the key, which makes isHasQuickCommentData return
            // false afterwards.
            ext.remove("quickComment");
        }

        message.setLocalExtension(ext);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    private static void appendReplyRemoteExtension(IMMessage message, MsgThreadOption options) {
        Map<String, Object> ext = message.getRemoteExtension();
        if (ext == null) {
            ext = new HashMap<>();
        }

        HashMap<String, Object> replyExt = new HashMap<>();
        replyExt.put("sId", options.getReplyMsgIdServer());
        replyExt.put("time", options.getReplyMsgTime());
        replyExt.put("rootSId", options.getThreadMsgIdServer());
        replyExt.put("rootTime", options.getThreadMsgTime());

        ext.put("replyMsg", replyExt);
        message.setRemoteExtension(ext);
    }

    /**
     * Stores the JSON string as given, with no parsing or sorting, and persists it immediately.
     */
    public static void saveQuickCommentToLocalExtension(IMMessage message, String json) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext == null) {
            ext = new TreeMap<>();
        }
        ext.put("quickComment", json);
        message.setLocalExtension(ext);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * The stored JSON is parsed into a raw ArrayList and only its size is used; unparsable JSON is
     * logged, leaves options null and yields false, as does "[]".
     */
    public static boolean isHasQuickCommentData(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext != null && ext.containsKey("quickComment")) {
            Object objOptions = ext.get("quickComment");
            if (objOptions == null) {
                return false;
            }

            ArrayList<QuickCommentOption> options = null;
            try {
                options = JsonUtil.parse(objOptions.toString(), ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (options != null && !options.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Removes the key in memory only; nothing is persisted here.
     */
    public static void cleanQuickCommentLocalExtension(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        if (ext != null && ext.containsKey("quickComment")) {
            ext.remove("quickComment");
            message.setLocalExtension(ext);
        }
    }

    /**
     * Returns null for an empty URL, whereas the thumbnail and video write paths return "".
     */
    public static String getOriPicWritePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return StorageUtil.getWritePath(MD5.getStringMD5(url), StorageType.TYPE_IMAGE);
    }

    public static String getOriPicReadPath(String url) {
        return StorageUtil.getReadPath(MD5.getStringMD5(url), StorageType.TYPE_IMAGE);
    }

    public static String getThumbPicWritePath(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return "";
        }

        return StorageUtil.getWritePath(MD5.getStringMD5(thumbUrl), StorageType.TYPE_THUMB_IMAGE);
    }

    public static String getThumbPicReadPath(String url) {
        return StorageUtil.getReadPath(MD5.getStringMD5(url), StorageType.TYPE_THUMB_IMAGE);
    }

    public static boolean isOriPicDownLoaded(String url) {
        return !TextUtils.isEmpty(getOriPicReadPath(url));
    }

    /**
     * Receives the local path of a cached thumbnail.
     */
    public interface ThumbPicLocalPathCallBack {
        void onResult(String localPath);
    }

    /**
     * 加载缩略图显示
     *
     * @param originUrl 原图URL
     * @param callBack  获取图片本地地址的回调
     */
    public static void loadThumbPic(String originUrl, ThumbPicLocalPathCallBack callBack) {
        // A cached thumbnail is reported synchronously on the calling thread; otherwise it is
        // downloaded and reported from the SDK callback. On download failure the callback is never
        // called.
        final String thumbPicUrl = getThumbUrlByOriginUrl(originUrl);
        //加载本地地址并显示
        if (isThumbPicDownLoaded(getThumbUrlByOriginUrl(originUrl))) {
            //能查找到本地文件
            callBack.onResult(getThumbPicReadPath(thumbPicUrl));
        } else {
            //需要下载网络文件
            NIMClient.getService(NosService.class).download(thumbPicUrl, null, getThumbPicWritePath(thumbPicUrl))
                    .setCallback(new RequestCallbackWrapper() {
                        @Override
                        public void onResult(int code, Object result, Throwable exception) {
                            // After a successful download the read path is looked up again, since
                            // the file now exists at the write path derived from the same MD5.
                            if (code == ResponseCode.RES_SUCCESS) {
                                callBack.onResult(getThumbPicReadPath(thumbPicUrl));
                            }
                        }
                    });
        }
    }

    /**
     * A throwaway ImageAttachment is used only so the SDK derives the thumbnail URL from the
     * original URL.
     */
    public static String getThumbUrlByOriginUrl(String originUrl) {
        ImageAttachment imageAttachment = new ImageAttachment();
        imageAttachment.setUrl(originUrl);
        return imageAttachment.getThumbUrl();
    }

    public static boolean isThumbPicDownLoaded(String url) {
        return !TextUtils.isEmpty(getThumbPicReadPath(url));
    }

    /**
     * Reuses the message's config or creates one; push nickname is always disabled.
     */
    public static void appendCustomConfigInSession(IMMessage imMessage) {
        CustomMessageConfig config = imMessage.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enablePushNick = false;

        //如果会话是我的设备，那么不用推送消息。
        if(SessionHelper.isMyselfSession(imMessage.getSessionId())) {
            // Messages to the user's own device session get neither push nor unread count, and no
            // read receipt is requested.
            config.enablePush = false;
            config.enableUnreadCount = false;
        } else {
            //其他会话的消息需要已读回执。
            imMessage.setMsgAck();
        }

        // The config must be set back because a newly created one is not yet attached to the
        // message.
        imMessage.setConfig(config);
    }

    /**
     * Without a provider nothing changes; with one, an empty content or null payload leaves the
     * message's existing value untouched.
     */
    public static void appendPushConfig(IMMessage message) {
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig == null) {
            return;
        }

        String content = customConfig.getPushContent(message);
        Map<String, Object> payload = customConfig.getPushPayload(message);
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    /**
     * Assumes the attachment is a PicturesWithTextAttachment, so call it only after
     * isPictureWithTextMessage.
     */
    public static boolean canResendTextWithPictures(IMMessage message) {
        return ((PicturesWithTextAttachment) message.getAttachment()).checkMessageBeanCanResend(message);
    }

    /**
     * 检查消息中的图片、视频或文件是否超过大小限制，超限时按需弹窗提示。
     */
    public static boolean checkFileIMMessageSizeLimit(Activity activity, IMMessage message, boolean showDialog, String sessionId) {
        // Returns true when the message is over its limit and must not be sent; the dialog appears
        // only when showDialog is set. For picture-with-text, the first picture over the limit
        // stops the scan.
        if (isPictureWithTextMessage(message)) {
            ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> picturesMessageBeans =
                    ((PicturesWithTextAttachment) message.getAttachment()).getPicturesMessageBeans();
            if (picturesMessageBeans != null && !picturesMessageBeans.isEmpty()) {
                for (int i = 0; i < picturesMessageBeans.size(); i++) {
                    // 图片上限 20MB
                    if (picturesMessageBeans.get(i).body.getFileSize() > 20971520L) {
                        showCheckFileLimitAlertDialog(activity, "图片超限", showDialog);
                        return true;
                    }
                }
            }
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            // Plain images use >= here while picture-with-text uses >, so a size of exactly
            // 20971520 bytes is rejected here but accepted there.
            if (((ImageAttachment) message.getAttachment()).getSize() >= 20971520L) {
                showCheckFileLimitAlertDialog(activity, "图片超限", showDialog);
                return true;
            }
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            // Videos and files use a limit that depends on the session, from FileSizeLimitHelper,
            // instead of the fixed image limit.
            if (((VideoAttachment) message.getAttachment()).getSize() >= FileSizeLimitHelper.getFileSizeLimit(sessionId)) {
                showCheckFileLimitAlertDialog(activity, "视频超限", showDialog);
                return true;
            }
        } else if (message.getMsgType() == MsgTypeEnum.file) {
            FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
            // An already uploaded file, one with a URL, is judged by its recorded size with >, and
            // the local file is not examined.
            if (!TextUtils.isEmpty(fileAttachment.getUrl())) {
                if (fileAttachment.getSize() > FileSizeLimitHelper.getFileSizeLimit(sessionId)) {
                    showCheckFileLimitAlertDialog(activity, "文件超限", showDialog);
                    return true;
                }
                return false;
            }
            // A file with neither URL nor path, or one whose local file does not exist, passes the
            // check.
            if (TextUtils.isEmpty(fileAttachment.getPath())) {
                return false;
            }
            File file = new File(fileAttachment.getPath());
            if (file.exists() && file.length() > FileSizeLimitHelper.getFileSizeLimit(sessionId)) {
                showCheckFileLimitAlertDialog(activity, "文件超限", showDialog);
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog's click listener only forwards the view to VdsAgent.lambdaOnClick; the button
     * text is passed as the last argument.
     */
    private static void showCheckFileLimitAlertDialog(Activity activity, String title, boolean showDialog) {
        if (showDialog) {
            DialogUtils.INSTANCE.showAlertDialog(activity, view -> VdsAgent.lambdaOnClick(view), title, true,
                    "我知道了");
        }
    }


    /**
     * 创建合并转发消息
     *
     * @param toBeSent 要合并转发的消息
     */
    public static void createMultiRetweet(final List<IMMessage> toBeSent, boolean needEncrypt, CreateMessageCallback callback) {
        // An empty list returns at once without calling the callback, so callers must not wait for
        // a result in that case.
        if (toBeSent.isEmpty()) {
            return;
        }

        // 1.创建文件以及写入数据
        String stringContentToBeEncrypt = MessageBuilder.createForwardMessageListFileDetail(toBeSent);

        // The list is serialized by MessageBuilder.createForwardMessageListFileDetail, then the
        // bytes are either RC4-encrypted with a fresh key or kept as is with an empty key.
        byte[] rc4Key;
        byte[] encryptedContent;
        byte[] content = stringContentToBeEncrypt.getBytes();
        boolean encrypted;
        if (needEncrypt) {
            //进行RC4加密
            rc4Key = genRC4Key();
            encryptedContent = encryptByRC4(content, rc4Key);
        } else {
            rc4Key = new byte[0];
            encryptedContent = content;
        }

        // 加密失败时返回原数组，据此判断是否已加密
        encrypted = encryptedContent != content;

        // A failed encryption is only logged; the message is still built, with encrypted=false and
        // the key that was generated.
        if (encrypted != needEncrypt) {
            Blog.d(TAG, "failed to encrypt file with RC4");
        }

        // The millisecond timestamp keeps temporary file names distinct between calls.
        String fileName = TAG + System.currentTimeMillis();
        File dir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        Blog.d(TAG, "createMultiRetweet: file=" + file);

        FileOutputStream out = null;
        try {
            // A write failure is only logged; the check after the finally block decides whether to
            // upload, based on whether the file exists and is non-empty.
            out = new FileOutputStream(file);
            out.write(encryptedContent);
        } catch (IOException e) {
            e.printStackTrace();
            Blog.d(TAG, "createMultiRetweet: write data fail e=" + e.getMessage());
        } finally {
            FileUtil.closeQuietly(out);
        }

        // 2.文件上传
        if (file.exists() && file.length() > 0) {
            // Effectively final copies so the anonymous callback can capture them.
            byte[] finalContentFileBytes = encryptedContent;
            boolean finalEncrypted = encrypted;
            byte[] finalRc4Key = rc4Key;
            // The upload result decides the outcome; the temporary file is deleted in each of the
            // three callbacks.
            NIMClient.getService(NosService.class).upload(file, "image/jpeg").setCallback(new RequestCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    Blog.d(TAG, "NosService.upload/onSuccess, url=" + url);
                    // delete file
                    file.delete();

                    // An empty URL ends here after deletion, without calling either callback
                    // method.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    // save multi forward file info
                    IMMessage message = toBeSent.get(0);
                    // Session identity is taken from the first message only, so all messages are
                    // assumed to share one session.
                    SessionTypeEnum sessionType = message.getSessionType();
                    String sessionId = message.getSessionId();

                    String sessionName = null;
                    switch (sessionType) {
                        case P2P: {
                            sessionName = NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount()).getName() + "与" + getStoredNameFromSessionId(sessionId, SessionTypeEnum.P2P) + "的消息记录";
                            break;
                        }
                        case Team:
                        case SUPER_TEAM: {
                            // String concatenation turns a missing name into "null" text rather
                            // than null, so the sessionId fallback below only applies to session
                            // types not listed here.
                            sessionName = getStoredNameFromSessionId(sessionId, sessionType) + "的消息记录";
                            break;
                        }
                    }

                    if (sessionName == null) {
                        sessionName = sessionId;
                    }

                    List<String> accountNames = new ArrayList<>();
                    List<String> digests = new ArrayList<>();

                    // At most the first four messages feed the preview. Example: forwarding 10
                    // messages gives 4 names and 4 digests, and a 150-character text is cut to its
                    // first 100.
                    for (int i = 0, n = Math.min(toBeSent.size(), 4); i < n; i++) {
                        String name = getStoredNameFromSessionId(toBeSent.get(i).getFromAccount(), SessionTypeEnum.P2P);
                        String content = getContent(toBeSent.get(i));

                        name = (name == null) ? "" : name;
                        content = (content == null) ? "" : content;

                        accountNames.add(name);

                        if (content.length() > SHOW_TIP_MAX_LENGTH) {
                            content = content.substring(0, SHOW_TIP_MAX_LENGTH);
                        }

                        digests.add(content);
                    }

                    // The MD5 is computed over exactly the bytes that were uploaded, ciphertext
                    // when encrypted, and the key becomes "" when no encryption was requested.
                    MultiRetweetAttachment attachment = new MultiRetweetAttachment(sessionId, sessionName, url,
                            MD5.getMD5(finalContentFileBytes),
                            false,
                            finalEncrypted, new String(finalRc4Key),
                            accountNames, digests);

                    String sendTipMessage = DemoCache.getContext().getString(R.string.msg_type_multi_retweet);

                    CustomMessageConfig config = new CustomMessageConfig();

                    IMMessage customMessage = MessageBuilder.createCustomMessage(message.getSessionId(), sessionType, sendTipMessage, attachment, config);
                    //推送内容使用合并转发的提示文案
                    customMessage.setPushContent(sendTipMessage);
                    // The message is only built here, not sent; the caller decides what to do with
                    // it.
                    callback.onFinished(customMessage);
                }

                @Override
                public void onFailed(int i) {
                    Blog.d(TAG, "NosService.upload/onFailed, code=" + i);
                    // delete file
                    file.delete();

                    // The SDK error code is passed on unchanged.
                    callback.onFailed(i);
                }

                @Override
                public void onException(Throwable throwable) {
                    Blog.d(TAG, "NosService.upload/onException, exception=" + throwable.getMessage());
                    // delete file
                    file.delete();

                    callback.onException(throwable);
                }
            });
        } else {
            // The toast and the IOException both report a missing or empty temporary file before
            // any upload is attempted.
            ToastUtils.showToast("转发失败");
            callback.onException(new IOException("forward file is empty or missing"));
        }
    }

    /**
     * Same blocking local lookup as getMessageTimeByUuid, returning the message or null.
     */
    public static IMMessage queryOneMessageFromLocal(String uuid) {
        List<IMMessage> result = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(new ArrayList<>(Collections.singletonList(String.valueOf(uuid))));
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    public interface QueryOneMessageCallBack {
        void onResult(IMMessage iMMessage);
    }

    // 通过消息uuid查询消息。先从本地查询，如果本地没有。那么从服务器查询
    public static void queryOneMessageFromLocalAndServer(String uuid, String sessionId, SessionTypeEnum typeEnum, long time, QueryOneMessageCallBack callBack) {
        // A local hit calls back synchronously; otherwise a server history pull is made and the
        // callback runs later, with null when nothing matches.
        List<IMMessage> result = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(new ArrayList<>(Collections.singletonList(String.valueOf(uuid))));
        if (result != null && !result.isEmpty()) {
            if (callBack != null) {
                callBack.onResult(result.get(0));
            }
        } else {
            // 从服务器查询
            IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, typeEnum, time - 1);

            // The anchor at time-1, the end time time+1 and QUERY_NEW request a narrow window
            // around the message time, up to 100 messages. Example: time 5000 queries between 4999
            // and 5001.
            NIMClient.getService(MsgService.class).pullMessageHistoryEx(
                    anchor,
                    time + 1,
                    100,
                    QueryDirectionEnum.QUERY_NEW,
                    false
            ).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable exception) {
                    IMMessage targetMessage = null;
                    if (code == ResponseCode.RES_SUCCESS && result != null && !result.isEmpty()) {
                        for (IMMessage message : result) {
                            // The loop does not stop at a match, so if several results share the
                            // uuid the last one wins.
                            if (TextUtils.equals(message.getUuid(), uuid)) {
                                targetMessage = message;
                            }
                        }
                    }

                    if (callBack != null) {
                        callBack.onResult(targetMessage);
                    }
                }
            });
        }
    }

    /**
     * Returns "" for null; the listed types use their attachment text, and any other type falls
     * back to content or, when that is empty, "[" plus its send tip. Stickers are not listed, so
     * they take the fallback.
     */
    public static String getContent(IMMessage message) {
        if (message == null) {
            return "";
        }

        MsgTypeEnum type = message.getMsgType();
        if (type == MsgTypeEnum.text) {
            return message.getContent();
        } else if (isMultiRetweet(message)) {
            return ((MultiRetweetAttachment) message.getAttachment()).getContent();
        } else if (isPictureWithTextMessage(message)) {
            return ((PicturesWithTextAttachment) message.getAttachment()).getContent();
        } else if (isLinkMessage(message)) {
            return ((LinkAttachment) message.getAttachment()).getContent();
        } else if (isRedPacketMessage(message)) {
            return ((RedPacketAttachment) message.getAttachment()).getContent();
        } else if (isCollectEmoticonMessage(message)) {
            return ((EmoticonAttachment) message.getAttachment()).getContent();
        } else if (isMarkdownMessage(message)) {
            return ((MarkdownAttachment) message.getAttachment()).getContent();
        } else {
            String content = message.getContent();
            if (!TextUtils.isEmpty(content)) {
                return content;
            } else {
                return "[" + type.getSendMessageTip() + "]";
            }
        }
    }

    //检测撤回消息的时间，超过1天不允许撤回。
    public static boolean checkTimeRevoke(IMMessage item) {
        // 24*60*60*1000 = 86,400,000 ms and the comparison is strict: a message 23h59m old can be
        // revoked, one exactly 24h old cannot.
        return System.currentTimeMillis() - item.getTime() < 24 * 60 * 60 * 1000;
    }

    /**
     * 获取撤回提示文案
     */
    private String getRevokeTipContent(boolean isMineManager, IMMessage item, String revokeAccount) {
        // A forced revoke uses the owner/manager wording based on the revoker's role in the
        // session's team; any other revoke uses MessageRevokeTip.
        if (isMineManager) {
            return getForceRevokeTipContent(item.getSessionId(), revokeAccount);
        } else {
            return MessageRevokeTip.getRevokeTipContent(item, revokeAccount);
        }
    }

    /**
     * Builds the local extension for the tip that replaces a revoked message; "isRevokeMessage" is
     * always set, and isRevokeMessage and isNeedSendAck depend on it.
     */
    private Map<String, Object> getRevokeMsgLocalExtension(boolean isMineManager, String account, IMMessage item) {
        Map<String, Object> localExtension = new HashMap<>();
        localExtension.put("isRevokeMessage", true);


        if (!isMineManager) {
            //自己撤回的文本消息，保存原始内容。
            if (item.getMsgType() == MsgTypeEnum.text && NimUIKit.getAccount().equals(account) && TextUtils.equals(item.getFromAccount(), account)) {
                // Kept only when the current account both revoked and sent the text, so revoking
                // another person's message never stores its content.
                localExtension.put("originalContent", item.getContent());
            }

            //自己撤回的图文消息，保存输入的文本内容。
            if (isPictureWithTextMessage(item)
                    && NimUIKit.getAccount().equals(account)
                    && TextUtils.equals(item.getFromAccount(), account)) {
                // For picture-with-text only the typed text body is stored, and only when it is
                // non-empty.
                PicturesWithTextAttachment attachment = (PicturesWithTextAttachment) item.getAttachment();
                if (attachment != null) {
                    PicturesWithTextMessageBean.TextMessageBean textMessageBean = attachment.getInputTextMessageBean();
                    if (textMessageBean != null && !TextUtils.isEmpty(textMessageBean.getBody())) {
                        localExtension.put("originalContent", textMessageBean.getBody());
                    }
                }
            }
        }

        //threadUuid
        if (item.isThread()) {
            // A thread root stores its own uuid; a reply stores its root's client id when present,
            // so the tip keeps its place in the thread. getThreadOption() is assumed non-null
            // here.
            localExtension.put("threadMsgUuid", item.getUuid());
        } else {
            String threadUuid = item.getThreadOption().getThreadMsgIdClient();
            if (!TextUtils.isEmpty(threadUuid)) {
                localExtension.put("threadMsgUuid", threadUuid);
            }
        }

        return localExtension;
    }

    /**
     * 插入撤回消息提示消息
     */
    public void onRevokeMessage(IMMessage item, String account, boolean isForceRevoke) {
        // A null item does nothing; a missing sender is only logged and processing continues.
        if (item == null) {
            return;
        }

        if (item.getFromAccount() == null) {
            Blog.w(TAG, "onRevokeMessage msg sessionId:" + item.getSessionId() + " uuid:" +
                    item.getUuid() + "serverId" + item.getServerId() + "time:" + item.getTime());
        }

        //管理员撤回和普通撤回显示不同的提示语句。
        String notice = getRevokeTipContent(isForceRevoke, item, account);

        // The tip is created in the revoked message's session and takes its sender, so it appears
        // under that sender.
        IMMessage message = MessageBuilder.createTipMessage(item.getSessionId(), item.getSessionType());
        message.setContent(notice);

        //提示消息的fromAccount设置为被撤回消息的fromAccount。
        message.setFromAccount(item.getFromAccount());

        //添加撤回标志位，显示文本的时候会用。
        message.setLocalExtension(getRevokeMsgLocalExtension(isForceRevoke, account, item));

        // The tip does not raise the unread count and is saved as already delivered.
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enableUnreadCount = false;
        message.setConfig(customMessageConfig);
        message.setStatus(MsgStatusEnum.success);

        // Saving with the revoked message's time places the tip where the original was in the
        // history; true lets observers be notified.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, item.getTime());
        if (item.getUuid() != null) {
            // The event is posted only after the tip is saved, so listeners can find it; without a
            // uuid nothing is posted.
            EventBus.getDefault().post(new MessageRevokeEvent(item.getUuid()));
        } else {
            Blog.e(TAG, "onRevokeMessage uuid is empty, serverId = " + item.getServerId());
        }
    }

    /**
     * Any account that is not the team owner gets the manager wording, including a null or unknown
     * account.
     */
    private String getForceRevokeTipContent(String teamId, String account) {
        String tip;
        if (TeamHelper.isTeamOwner(teamId, account)) {
            tip = NimUIKit.getContext().getString(R.string.message_team_owner_revoked_message);
        } else {
            tip = NimUIKit.getContext().getString(R.string.message_team_manager_revoked_message);
        }
        return tip;
    }

    /**
     * Keeps input order; a null isChecked() counts as unchecked.
     */
    public LinkedList<IMMessage> getCheckedItems(List<IMMessage> headerItemList) {
        LinkedList<IMMessage> checkedItems = new LinkedList<>();
        for (IMMessage item : headerItemList) {
            if (item.isChecked() != null && item.isChecked()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Writes one info-level line per message, with the time formatted by TimeUtil.
     */
    public static void printIMMessage(String tag, IMMessage message) {
        Blog.i(tag, " " +
                "getFromAccount:" + message.getFromAccount() + " " +
                "getSessionId:" + message.getSessionId() + " " +
                "getDirect:" + message.getDirect() + " " +
                "getStatus:" + message.getStatus().name() + " " +
                "getAttachStatus:" + message.getAttachStatus().name() + " " +
                "getSessionType:" + message.getSessionType().name() + " " +
                "getMsgType:" + message.getMsgType().name() + " " +
                "getTime:" + TimeUtil.getDatetime(message.getTime()));

    }

    public static void printIMMessage(String tag, List<IMMessage> messageList) {
        for (IMMessage message : messageList) {
            printIMMessage(tag, message);
        }
    }

    /**
     * The failed status and disabled unread count are set before saving, so the stored copy
     * carries both.
     */
    public static void saveFailMessageToLocal(IMMessage imMessage) {
        CustomMessageConfig config = imMessage.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }

        config.enableUnreadCount = false;
        imMessage.setConfig(config);
        imMessage.setStatus(MsgStatusEnum.fail);
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, false); //保存消息到本地而不触发新到消息通知
    }

    public static void appendTeamMemberPush(IMMessage message) {
        //回复消息强制推送
        MsgThreadOption options = message.getThreadOption();

        // When replying, the replied-to sender is force-pushed and the reply reference is added to
        // the remote extension before the mention handling below reads it.
        if (options != null) {
            String fromAccount = options.getReplyMsgFromAccount();
            if (!TextUtils.isEmpty(fromAccount)) {
                MemberPushOption pushOption = new MemberPushOption();
                pushOption.setForcePush(true);
                List<String> list = new ArrayList<>(Collections.singletonList(fromAccount));
                pushOption.setForcePushList(list);
                pushOption.setForcePushContent(getForcePushContent(message));
                MessageHelper.appendReplyRemoteExtension(message, options);
                message.setMemberPushOption(pushOption);
            }
        }

        // Messages without a remote extension skip mention handling; replies always have one
        // because of appendReplyRemoteExtension.
        if (message.getRemoteExtension() == null) {
            return;
        }

        try {
            MemberPushOption pushOption = new MemberPushOption();
            // The same "mention" → "mentions" structure as getContentWithAitColor; a mismatched
            // type raises ClassCastException, which is caught below.
            HashMap<String, Object> aitInfo = (HashMap<String, Object>) message.getRemoteExtension().get("mention");

            List<String> forcePushList = new ArrayList<>();
            boolean forcePush = false;

            if (aitInfo != null) {
                ArrayList<HashMap<String, Object>> mentions = (ArrayList<HashMap<String, Object>>) aitInfo.get("mentions");
                if (mentions != null && !mentions.isEmpty()) {
                    for (HashMap<String, Object> map : mentions) {
                        String type = (String) map.get("type");
                        if ("all".equals(type)) {
                            // An "all" mention replaces the list with null and stops the scan, so
                            // earlier personal mentions are dropped.
                            forcePushList = null;
                            break;
                        } else if ("person".equals(type)) {
                            String account = (String) map.get("account");
                            forcePushList.add(account);
                        }
                    }
                    // Set for any non-empty mention list, even when no entry had a recognised
                    // type.
                    forcePush = true;
                }
            }

            if (forcePush) {
                // This second push option replaces the one set for the reply, so the replied-to
                // account is merged back into a personal list, without duplicates.
                if (forcePushList != null && options != null) {
                    String replyAccount = options.getReplyMsgFromAccount();
                    if (!TextUtils.isEmpty(replyAccount) && !forcePushList.contains(replyAccount)) {
                        forcePushList.add(replyAccount);
                    }
                }
                pushOption.setForcePush(true);
                pushOption.setForcePushContent(getForcePushContent(message));
                pushOption.setForcePushList(forcePushList);
                message.setMemberPushOption(pushOption);
            }
        } catch (ClassCastException e) {
            // On a cast error the option from the reply step, if any, stays in place.
            Blog.e(TAG, "appendTeamMemberPush ClassCastException");
        }
    }

    /**
     * The localized mention prefix is followed by the provider's push text, or by nothing when no
     * provider is registered.
     */
    private static String getForcePushContent(IMMessage message) {
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        String pushContent = customConfig != null ? customConfig.getPushContent(message) : "";
        return String.format("%s%s", NimUIKit.getContext().getString(R.string.message_mention_you), pushContent);
    }
}
