/*
 * Backs the chat view by reading messages from the live room's chat view model, reached through
 * the LiveActivity given to setRouter. subscribe first refreshes the whole list, then relays new,
 * deleted, delete-trigger and quick-stats events onto the main thread as view updates, and
 * unSubscribe disposes them. The two message lists are reused buffers rebuilt on each read, so
 * callers get the same list instance back every time. destroy drops the view and activity, and
 * several methods use the activity directly, so they need setRouter to have been called first.
 */
package com.baijiahulian.live.ui.chat;

import com.baijiahulian.live.ui.LiveConstants.ClientType;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.utils.DisposableUtils;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ChatPresenterImpl implements ChatPresenter {

    private ChatView view;
    private LiveActivity activity;
    private boolean isInitialized = false;
    /* 老师、助教及自己发送的消息 */
    private List<IMessageModel> teacherMessages;
    /* 全部聊天消息 */
    private List<IMessageModel> allMessages;
    /**
     * Handles for the streams opened in subscribe, released together by unSubscribe.
     */
    private Disposable messageSubscription;
    private Disposable deleteSubscription;
    private Disposable deleteTriggerSubscription;
    private Disposable quickStatsSubscription;
    private Disposable shortcutSubscription;

    public ChatPresenterImpl(ChatView view) {
        this.view = view;
        teacherMessages = new ArrayList<>();
        allMessages = new ArrayList<>();
    }

    @Override
    public boolean isSelfForbidden() {
        // Exempt users are never reported as forbidden; otherwise the live room's self-forbid
        // status decides. This requires an attached activity.
        if (!activity.isForbidExempt()) {
            return activity.getLiveRoom().getSelfForbidStatus();
        } else {
            return false;
        }
    }

    public void loadShortcutReplies() {
        List<String> data = new ArrayList<>();

        String[] items = getShortcutReplies();
        // Null entries are dropped, and a null or empty array yields an empty list. For example,
        // {"Hi", null, "OK"} becomes [Hi, OK].
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    data.add(items[i]);
                }
            }
        }

        // The view is null after destroy, so the list is then built but not shown.
        if (view != null) {
            view.showShortcutReplies(data);
        }
    }


    public void openShortcuts() {
        if (activity != null) {
            activity.openShortcuts();
        }
    }

    /**
     * 获取消息数量
     */
    public int getMessageCount2() {
        LiveRoomUtils.attach(activity);

        return activity.getLiveRoom().getChatVM().getMessageCount();
    }

    /**
     * 获取指定位置的消息
     */
    public IMessageModel getMessage2(int position) {
        LiveRoomUtils.attach(activity);

        return activity.getLiveRoom().getChatVM().getMessage(position);
    }

    public String[] getShortcutReplies() {
        // Needs an attached activity. The array may be null, which loadShortcutReplies handles.
        return activity.getShortcutReply();
    }

    @Override
    public boolean isForbidden() {
        // Uses the same exemption rule as isSelfForbidden, but for the room-wide forbid status.
        if (!activity.isForbidExempt()) {
            return activity.getLiveRoom().getForbidStatus();
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        view = null;
        activity = null;
    }

    @Override
    public List<IMessageModel> getAllMessages() {
        // Without an activity, the previous snapshot is returned unchanged.
        if (activity == null) {
            return allMessages;
        }
        // The shared list is refilled in place, so a list returned earlier changes along with it.
        allMessages.clear();
        for (int i = 0, count = activity.getLiveRoom().getChatVM().getMessageCount(); i < count; i++) {
            allMessages.add(activity.getLiveRoom().getChatVM().getMessage(i));
        }
        return allMessages;
    }

    @Override
    public ClientType getClientType() {
        // Defaults to Gsx when detached, unlike the menu presenter's default.
        ClientType clientType = ClientType.Gsx;

        if (activity != null) {
            clientType = activity.getClientType();
        }

        return clientType;
    }

    @Override
    public IUserModel getCurrentUser() {
        if (activity != null) {
            return activity.getLiveRoom().getCurrentUser();
        } else {
            return null;
        }
    }

    @Override
    public ArrayList<IMessageModel> getMessagePool() {
        if (activity != null) {
            // Returns null when no activity is attached.
            return activity.getLiveRoom().getChatVM().getMessagePool();
        }
        return null;
    }

    @Override
    public List<IMessageModel> getImportantMessages() {
        LiveRoomUtils.attach(activity);
        int totalCount = 0;
        totalCount = activity.getLiveRoom().getChatVM().getMessageCount();
        // teacherMessages is cleared and refilled on every call and returned as is.
        teacherMessages.clear();
        for (int i = 0; i < totalCount; i++) {
            // A message is kept when its sender is a teacher or assistant, or when the sender
            // number equals the current user's number. For example, with 5 messages where 2 are
            // from a teacher and 1 is from oneself, 3 are kept in their original order.
            LPConstants.LPUserType fromUserType = activity.getLiveRoom().getChatVM().getMessage(i).getFrom().getType();
            boolean isOneself = activity.getLiveRoom().getChatVM().getMessage(i).getFrom().getNumber().equals(activity.getLiveRoom().getCurrentUser().getNumber());
            if (fromUserType == LPConstants.LPUserType.Teacher || fromUserType == LPConstants.LPUserType.Assistant || isOneself) {
                teacherMessages.add(activity.getLiveRoom().getChatVM().getMessage(i));
            }
        }
        return teacherMessages;
    }

    @Override
    public boolean isParentRoom() {
        if (activity != null) {
            return activity.isParentRoom();
        } else {
            return false;
        }
    }

    @Override
    public void openMessageUrl(int position, boolean isImportantMessage) {
        LiveRoomUtils.attach(activity);

        if (isImportantMessage) {
            // The important list is rebuilt here, so position must index that filtered list as the
            // view last saw it.
            IMessageModel model = getImportantMessages().get(position);
            if (model == null) {
                return;
            }

            activity.openUrl(model.getUrl());
        } else {
            // Otherwise position indexes the full chat list.
            IMessageModel model = getMessage2(position);
            if (model == null) {
                return;
            }

            activity.openUrl(model.getUrl());
        }
    }

    @Override
    public boolean isChatAvailable() {
        return activity != null && activity.isChatAvailable();
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.activity = (LiveActivity) router;
    }

    @Override
    public void subscribe() {
        //初始化当前聊天数据
        LiveRoomUtils.attach(activity);
        // The full list is redrawn before listening, so messages already in the room show first.
        if (view != null) {
            view.notifyDataChanged();
        }

        messageSubscription = activity.getLiveRoom().getChatVM().getObservableOfReceiveMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IMessageModel>() {
                    @Override
                    public void call(IMessageModel model) {
                        // Each received message is taken as appended at the end, so the inserted
                        // position is the new count minus one. For example, 10 messages give
                        // position 9.
                        view.notifyItemInserted(getMessageCount2() - 1);
                    }
                });

        deleteSubscription = activity.getLiveRoom().getChatVM().getObservableOfDeleteMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer hash) {
                        // destroy may null the view while a stream is still live, which is why
                        // these callbacks check it.
                        if (view != null) {
                            view.removeMessage(hash);
                        }
                    }
                });

        deleteTriggerSubscription = activity.getLiveRoom().getChatVM().getObservableOfDeleteMessageTrigger()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer hash) {
                        if (view != null) {
                            view.onDeleteTrigger(hash);
                        }
                    }
                });

        quickStatsSubscription = activity.getLiveRoom().getChatVM().getObservableOfQuickStatsUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPQuickStatsUpdateModel>() {
                    @Override
                    public void call(LPQuickStatsUpdateModel model) {
                        if (view != null) {
                            view.showQuickStats(model);
                        }
                    }
                });
    }

    @Override
    public void unSubscribe() {
        // Disposing here stops the main-thread callbacks from touching the view.
        DisposableUtils.dispose(messageSubscription);
        DisposableUtils.dispose(deleteSubscription);
        DisposableUtils.dispose(deleteTriggerSubscription);
        DisposableUtils.dispose(quickStatsSubscription);
        DisposableUtils.dispose(shortcutSubscription);
    }

    @Override
    public void send(String message) {
        if (activity != null) {
            // onMessageSent is called even with no activity, so the view reacts although nothing
            // was sent.
            activity.getLiveRoom().getChatVM().sendMessage(message);  //发送消息
        }
        if (view != null) {
            view.onMessageSent();
        }
    }
}
