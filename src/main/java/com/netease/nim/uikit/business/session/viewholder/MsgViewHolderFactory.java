/*
 * Maps each chat message to the view holder class that draws it. Text messages get
 * MsgViewHolderText, and tip and revoked messages share one replaceable tip holder. Every other
 * message is matched by its attachment's class against a static registry, walking up the
 * MsgAttachment ancestry until an entry is found, and falls back to MsgViewHolderUnknown. The
 * registry and the tip holder are shared static state, seeded by the static block and changed by
 * register and registerTipMsgViewHolder, so changes should be made before getAllViewHolders is
 * read to build the list's view types.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which view holder shows a message: text and tips by message type, attachments by attachment
 * class (the app registers its own attachments' holders at start).
 */
public class MsgViewHolderFactory {

    /**
     * Keyed by exact attachment class; a second register call for the same class replaces the
     * earlier holder.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    /**
     * Used for both tip-type and revoked messages; starts as MsgViewHolderTip.
     */
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder = MsgViewHolderTip.class;

    static {
        // Built-in defaults; registering one of these attachment classes again overrides it, since
        // put replaces the value.
        register(ImageAttachment.class, MsgViewHolderPicture.class);
        register(AudioAttachment.class, MsgViewHolderAudio.class);
        register(VideoAttachment.class, MsgViewHolderVideo.class);
        register(NotificationAttachment.class, MsgViewHolderNotification.class);
    }

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    /**
     * Checks run in order: type text, then type tip, then revoked, and only then the attachment,
     * so a revoked picture message gets the tip holder rather than the picture one.
     */
    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.text) {
            return MsgViewHolderText.class;
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            return tipMsgViewHolder;
        } else if (MessageHelper.isRevokeMessage(message)) {
            return tipMsgViewHolder;
        } else {
            Class<? extends MsgViewHolderBase> viewHolder = null;
            if (message.getAttachment() != null) {
                Class<? extends MsgAttachment> clazz = message.getAttachment().getClass();
                // Tries the exact class, then each ancestor from getSuperClass; an unregistered
                // subclass of ImageAttachment finds ImageAttachment on the second pass and gets
                // MsgViewHolderPicture. The loop stops once a holder is found or no ancestor is
                // left.
                while (viewHolder == null && clazz != null) {
                    viewHolder = viewHolders.get(clazz);
                    if (viewHolder == null) {
                        clazz = getSuperClass(clazz);
                    }
                }
            }
            // A null attachment, or a chain with no registered class, ends here as the unknown
            // holder.
            return viewHolder == null ? MsgViewHolderUnknown.class : viewHolder;
        }
    }

    /**
     * Returns the next class to look up: the superclass when it is itself a MsgAttachment type,
     * otherwise the first directly implemented interface that extends MsgAttachment, but never
     * MsgAttachment itself. Null ends the search. Each cast is preceded by an isAssignableFrom
     * check.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends MsgAttachment> getSuperClass(Class<? extends MsgAttachment> derived) {
        Class<?> sup = derived.getSuperclass();
        if (sup != null && MsgAttachment.class.isAssignableFrom(sup)) {
            return (Class<? extends MsgAttachment>) sup;
        }
        for (Class<?> itf : derived.getInterfaces()) {
            if (MsgAttachment.class.isAssignableFrom(itf) && itf != MsgAttachment.class) {
                return (Class<? extends MsgAttachment>) itf;
            }
        }
        // Reached, for example, by a class that extends Object and implements only MsgAttachment.
        return null;
    }

    /** Every holder a chat list may use (one view type each). */
    public static List<Class<? extends MsgViewHolderBase>> getAllViewHolders() {
        // The LinkedHashSet keeps each holder's first position and drops repeats, such as a tip
        // holder also registered for an attachment, so each class yields one view type.
        Set<Class<? extends MsgViewHolderBase>> list = new LinkedHashSet<>();
        list.add(MsgViewHolderText.class);
        list.add(tipMsgViewHolder);
        list.add(MsgViewHolderUnknown.class);
        // Registered holders follow in HashMap iteration order, which is not the order they were
        // registered.
        list.addAll(viewHolders.values());
        return new ArrayList<>(list);
    }
}
