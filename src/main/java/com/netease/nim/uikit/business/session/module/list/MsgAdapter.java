package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixtavan.ei.message.data.vo.TeamExtension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of a chat: one view type per message view holder, time labels every five minutes, upload
 * progress, read state, multi-select and the first unread message.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {

    /** A time label shows when a message comes five minutes after the last labelled one. */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private final Map<Class<? extends MsgViewHolderBase>, Integer> holder2ViewType = new HashMap<>();
    private final Set<String> timedItems = new HashSet<>();
    private final Map<String, Float> progresses = new HashMap<>();
    private final Set<String> revokedMessages = new HashSet<>();
    private final Container container;
    private IMMessage lastShowTimeItem;
    private ViewHolderEventListener eventListener;
    private long lastReadMsgTime;
    private IMMessage firstUnreadMessage;
    private IMMessage searchResultMessage;
    private boolean isMoreSelectPattern;
    private SpeechHelper speechHelper;
    private TeamReceiptHelper teamReceiptHelper;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        int viewType = 0;
        for (Class<? extends MsgViewHolderBase> holder : MsgViewHolderFactory.getAllViewHolders()) {
            viewType++;
            addItemType(viewType, R.layout.nim_message_item, holder);
            holder2ViewType.put(holder, viewType);
        }
        if (container != null && container.sessionType == SessionTypeEnum.Team && container.account != null) {
            TeamExtension extension = TeamHelper.getTeamExtension(container.account);
            // teams that show receipts keep them on the app's server and count them over the websocket
            if (extension != null && extension.isCustomReceiptTeam()) {
                teamReceiptHelper = new TeamReceiptHelper(container.account);
            }
        }
    }

    @Override
    protected int getViewType(IMMessage message) {
        Integer type = holder2ViewType.get(MsgViewHolderFactory.getViewHolderByType(message));
        return type == null ? 0 : type;
    }

    @Override
    protected String getItemKey(IMMessage item) {
        return item.getUuid();
    }

    public Container getContainer() {
        return container;
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public SpeechHelper getSpeechHelper() {
        if (speechHelper == null) {
            speechHelper = new SpeechHelper(this);
        }
        return speechHelper;
    }

    public TeamReceiptHelper getTeamReceiptHelper() {
        return teamReceiptHelper;
    }

    public int getDataSize() {
        return getData().size();
    }

    public void clearData() {
        getData().clear();
        timedItems.clear();
        lastShowTimeItem = null;
        notifyDataSetChanged();
    }

    /** Redraws one message row (data position). */
    public void notifyDataItemChanged(int dataIndex) {
        notifyItemChanged(getHeaderLayoutCount() + dataIndex);
    }

    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        if (message == null) {
            return;
        }
        int index = 0;
        for (IMMessage item : getData()) {
            if (item.isTheSame(message)) {
                break;
            }
            ++index;
        }
        if (index < getDataSize()) {
            remove(index);
            if (isRelocateTime) {
                relocateShowTimeItemAfterDelete(message, index);
            }
            notifyDataSetChanged();
        }
    }

    private void relocateShowTimeItemAfterDelete(IMMessage messageItem, int index) {
        // the next message takes over a deleted message's time label
        if (needShowTime(messageItem)) {
            setShowTime(messageItem, false);
            if (getDataSize() > 0) {
                IMMessage nextItem = index == getDataSize() ? getItem(index - 1) : getItem(index);
                if (hideTimeAlways(nextItem)) {
                    setShowTime(nextItem, false);
                    if (lastShowTimeItem != null && lastShowTimeItem.isTheSame(messageItem)) {
                        lastShowTimeItem = null;
                        for (int i = getDataSize() - 1; i >= 0; i--) {
                            IMMessage item = getItem(i);
                            if (needShowTime(item)) {
                                lastShowTimeItem = item;
                                break;
                            }
                        }
                    }
                } else {
                    setShowTime(nextItem, true);
                    if (lastShowTimeItem == null || lastShowTimeItem.isTheSame(messageItem)) {
                        lastShowTimeItem = nextItem;
                    }
                }
            } else {
                lastShowTimeItem = null;
            }
        }
    }

    public boolean needShowTime(IMMessage message) {
        return timedItems.contains(message.getUuid());
    }

    public void updateShowTimeItem(IMMessage message, boolean fromRemote, boolean sort) {
        updateShowTimeItem(java.util.Collections.singletonList(message), fromRemote, sort);
    }

    /**
     * Marks which of the messages show a time label. Remote (older) messages are labelled from
     * the oldest on; new ones continue from the last labelled message.
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromRemote, boolean sort) {
        IMMessage anchor = fromRemote ? null : lastShowTimeItem;
        for (IMMessage message : items) {
            if (setShowTimeFlag(message, anchor)) {
                anchor = message;
            }
        }
        if (anchor != null && (lastShowTimeItem == null || anchor.getTime() >= lastShowTimeItem.getTime())) {
            lastShowTimeItem = anchor;
        }
    }

    private boolean setShowTimeFlag(IMMessage message, IMMessage anchor) {
        boolean update = false;
        if (hideTimeAlways(message)) {
            setShowTime(message, false);
        } else if (anchor == null) {
            setShowTime(message, true);
            update = true;
        } else {
            long time = anchor.getTime();
            long now = message.getTime();
            if (now - time == 0) {
                setShowTime(message, true);
                lastShowTimeItem = message;
                update = true;
            } else if (now - time < SHOW_TIME_INTERVAL) {
                setShowTime(message, false);
            } else {
                setShowTime(message, true);
                update = true;
            }
        }
        return update;
    }

    private void setShowTime(IMMessage message, boolean show) {
        if (show) {
            timedItems.add(message.getUuid());
        } else {
            timedItems.remove(message.getUuid());
        }
    }

    /** Notices and tips never get a time label of their own. */
    private boolean hideTimeAlways(IMMessage message) {
        return false;
    }

    /** Upload or download progress of a message's attachment. */
    public void putProgress(IMMessage message, AttachmentProgress progress) {
        float value = progress.getTotal() <= 0 ? 0 : (float) progress.getTransferred() / progress.getTotal();
        progresses.put(message.getUuid(), value);
    }

    /** The user revoked this message here (its row may offer re-editing). */
    public void addRevokedMessage(IMMessage message) {
        revokedMessages.add(message.getUuid());
    }

    public boolean isRevokedMessage(IMMessage message) {
        return revokedMessages.contains(message.getUuid());
    }

    public float getProgress(IMMessage message) {
        Float progress = progresses.get(message.getUuid());
        return progress == null ? 0 : progress;
    }

    /** Outgoing messages up to this time have been read by the peer (P2P). */
    public void setLastReadMsgTime(long lastReadMsgTime) {
        this.lastReadMsgTime = Math.max(this.lastReadMsgTime, lastReadMsgTime);
    }

    public long getLastReadMsgTime() {
        return lastReadMsgTime;
    }

    public void setFirstUnreadMessage(IMMessage firstUnreadMessage) {
        this.firstUnreadMessage = firstUnreadMessage;
    }

    public IMMessage getFirstUnreadMessage() {
        return firstUnreadMessage;
    }

    /** The message a search jumped to (highlighted). */
    public void setSearchResultMessage(IMMessage searchResultMessage) {
        this.searchResultMessage = searchResultMessage;
    }

    public IMMessage getSearchResultMessage() {
        return searchResultMessage;
    }

    public void setIsMoreSelectPattern(boolean isMoreSelectPattern) {
        this.isMoreSelectPattern = isMoreSelectPattern;
        notifyDataSetChanged();
    }

    public boolean getIsMoreSelectPattern() {
        return isMoreSelectPattern;
    }

    /** Unchecks every message (leaving multi-select). */
    public void clearMessageCheckStatus() {
        for (IMMessage message : getData()) {
            message.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /** What a message row reports to its chat. */
    public interface ViewHolderEventListener {
        void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        void onFailedBtnClick(IMMessage resendMessage);

        void onFooterClick(IMMessage message);

        void onCheckStateChanged(IMMessage message, Boolean isChecked);

        void onDeleteIsSendingMessage(IMMessage message);
    }

    public static class BaseViewHolderEventListener implements ViewHolderEventListener {
        @Override
        public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        }

        @Override
        public void onFailedBtnClick(IMMessage resendMessage) {
        }

        @Override
        public void onFooterClick(IMMessage message) {
        }

        @Override
        public void onCheckStateChanged(IMMessage message, Boolean isChecked) {
        }

        @Override
        public void onDeleteIsSendingMessage(IMMessage message) {
        }
    }
}
