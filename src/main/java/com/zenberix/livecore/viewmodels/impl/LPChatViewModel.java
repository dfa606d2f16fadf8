/*
 * Keeps the room's chat list in memory and turns chat server streams into subjects the UI
 * observes, while gating outgoing public messages behind mute and cooldown checks. The constructor
 * builds the subjects and parser, starts the chat task queue, then subscribes to server and global
 * streams. Incoming messages are parsed, appended to mMessagePool, trimmed to mMessagePoolSize and
 * announced, and deletions or cache clears edit that same list. Most pool edits run on the Android
 * main thread through observeOn. destroy completes every subject and disposes the subscriptions,
 * after which the subjects emit nothing more.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.imodels.IExpressionModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPChatMessageParser;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.ChatVM;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    /**
     * Set by the UI through setScrolling; while true, a mock-clear-cache event leaves the pool
     * untouched so the list is not emptied while it is being scrolled.
     */
    private boolean scrolling = false;
    /**
     * Cap used until setMessagePoolSize changes it; trimMessagePool drops entries beyond it.
     */
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 50000;

    private int mMessagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;
    /**
     * Shared list of displayed messages: new ones are appended at the end and trimming removes
     * from index 0. It is handed out as-is by getMessagePool and as the payload of
     * publishMessageChanged, so consumers see later edits.
     */
    private ArrayList<IMessageModel> mMessagePool = new ArrayList<>();

    /**
     * Emits each incoming chat or notice message one at a time, after it has been added to the
     * pool.
     */
    private PublishSubject<IMessageModel> publishSubjectMessage;
    /**
     * Emits the whole pool (the same list instance) after a batch of messages, a cache clear, or a
     * reload when the task queue finishes.
     */
    private PublishSubject<List<IMessageModel>> publishMessageChanged;
    /**
     * Emits the pool index a deleted message held, and only when its id was found.
     */
    private PublishSubject<Integer> publishDeleteMessage;
    /**
     * Fed by the trigger stream; unlike publishDeleteMessage it also emits -1 when no message
     * matched.
     */
    private PublishSubject<Integer> publishDeleteMessageTrigger;
    private PublishSubject<LPWhisperMessageModel> publishWhisperMessage;
    private PublishSubject<LPQuickStatsUpdateModel> publishQuickStatsUpdate;
    /**
     * Receives only broadcasts whose data key contains iframe_operation.
     */
    private PublishSubject<LPJsonModel> publishUnreliableBroadcastOperation;

    private LPChatMessageParser messageParser;
    private Disposable subscriptionOfMessage;
    private Disposable subscriptionOfNoticeMessage;
    private Disposable subscriptDeleteMessage;
    private Disposable subscriptDeleteMessageTrigger;
    private Disposable subscriptForbidChat;
    private Disposable subscriptMockClearCache;
    private Disposable subscriptionOfWhisperMessage;
    private Disposable subscriptionOfConnectionRetry;
    private Disposable subscriptQuickStatsUpdate;
    /**
     * Cooldown timer for sending; while it is not disposed, isAbleSendMsg reports false.
     */
    private Disposable ableSendMsgDisposed;
    private Disposable unreliableBroadcastSubscription;

    /**
     * Cached result of the last isAbleSendMsg call.
     */
    private boolean isAbleSendMsg;
    /**
     * Mirrors the global self-mute subject; checked before each public chat, image and emoji send.
     */
    private boolean isForbidChat = false;


    /**
     * Order matters: initObservables creates the parser and subjects that the task queue callbacks
     * and the subscriptions in subscribeObservers use, so it must run first.
     */
    public LPChatViewModel(LPSDKContext lpContext) {
        super(lpContext);
        initObservables();
        connectChatServer();
        subscribeObservers();
    }


    /**
     * Seeds the pool from the login model's message list in reverse index order, so the list's
     * last entry becomes pool index 0; each message is parsed before it is added. With no context
     * or login data, the parser gets null expressions and the pool starts empty.
     */
    private void initObservables() {
        publishSubjectMessage = PublishSubject.create();
        publishMessageChanged = PublishSubject.create();
        publishDeleteMessage = PublishSubject.create();
        publishWhisperMessage = PublishSubject.create();
        publishDeleteMessageTrigger = PublishSubject.create();
        publishQuickStatsUpdate = PublishSubject.create();
        publishUnreliableBroadcastOperation = PublishSubject.create();

        messageParser = new LPChatMessageParser(getLPSDKContext() != null ? getLPSDKContext().getExpressions() : null);
        if (getLPSDKContext() != null && getLPSDKContext().getChatLoginModel() != null && getLPSDKContext().getChatLoginModel().messageList != null) {
            List<LPMessageModel> list = getLPSDKContext().getChatLoginModel().messageList;
            for (int i = list.size() - 1; i >= 0; i--) {
                LPMessageModel lpMessageModel = list.get(i);
                lpMessageModel.parse(messageParser);
                mMessagePool.add(lpMessageModel);
            }
        }
    }

    /**
     * Wires each chat server and global stream to the matching subject or pool edit; every
     * Disposable is kept so unSubscribeObservers can release it.
     */
    private void subscribeObservers() {

        //接受到新的消息需要通知观察者
        subscriptionOfMessage = getLPSDKContext().getChatServer().getObservableOfReceiveMessage()
                .map(new Function<LPMessageModel, IMessageModel>() {
                    @Override
                    public IMessageModel apply(LPMessageModel message) throws Exception {
                        // Parsing happens here on the upstream thread, before buffering, so the
                        // main thread only appends ready models.
                        message.parse(messageParser);
                        return message;
                    }
                })
                .buffer(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<List<IMessageModel>>() {
                    @Override
                    public boolean test(List<IMessageModel> iMessageModels) throws Exception {
                        return iMessageModels != null && iMessageModels.size() > 0;
                    }})
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<IMessageModel>>() {
                    @Override
                    public void call(List<IMessageModel> list) {
                        // Each message is appended and published one by one, then the pool is
                        // trimmed once per batch and announced whole. With a cap of 50000 and
                        // 49999 entries, a batch of 3 leaves 50002, and trimming removes the 2
                        // oldest.
                        for (IMessageModel model : list) {
                            mMessagePool.add(model);
                            publishSubjectMessage.onNext(model);
                        }
                        trimMessagePool();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

        // Notice messages skip buffering: each parsed model is appended, published and trimmed at
        // once, and no full-list change is published for them.
        subscriptionOfNoticeMessage = getLPSDKContext().getChatServer().getObservableOfNoticeReceiveMessage()
                .map(this::parseModel)
                .filter(new Predicate<IMessageModel>() {
                    @Override
                    public boolean test(IMessageModel iMessageModel) throws Exception {
                        return iMessageModel != null;
                    }})
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<IMessageModel>() {
                    @Override
                    public void call(IMessageModel message) {
                        mMessagePool.add(message);
                        publishSubjectMessage.onNext(message);
                        trimMessagePool();
                    }
                });

        //接受到私聊的消息需要通知
        subscriptionOfWhisperMessage = getLPSDKContext().getChatServer().getObservableOfReceiveWhisperMessage()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPWhisperMessageModel>() {
                    @Override
                    public void call(LPWhisperMessageModel lpWhisperMessageModel) {
                        publishWhisperMessage.onNext(lpWhisperMessageModel);
                    }
                });

        //删除对应id的消息
        subscriptDeleteMessage = getLPSDKContext().getChatServer().getObservableOfDeleteMessage()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPDeleteMessageModel>() {
                    @Override
                    public void call(LPDeleteMessageModel lpDeleteMessageModel) {
                        // deleteMessage returns the index the message held before removal, so the
                        // UI can remove the same row; nothing is published when the id is absent.
                        if (lpDeleteMessageModel != null) {
                            int index = deleteMessage(lpDeleteMessageModel.id);
                            if (index >= 0) {
                                publishDeleteMessage.onNext(index);
                            }
                        }
                    }
                });

        subscriptDeleteMessageTrigger = getLPSDKContext().getChatServer().getObservableOfDeleteMessageTrigger()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPDeleteMessageModel>() {
                    @Override
                    public void call(LPDeleteMessageModel lpDeleteMessageModel) {
                        if (lpDeleteMessageModel != null) {
                            int index = deleteMessage(lpDeleteMessageModel.id);
                            // The index is published even when it is -1, so observers of the
                            // trigger must handle a message that was not in the pool.
                            publishDeleteMessageTrigger.onNext(index);
                        }
                    }
                });

        //监听是否是个人禁言
        subscriptForbidChat = getLPSDKContext().getGlobalVM().getPublishSubjectForbidChatSelf()
                .subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        isForbidChat = aBoolean;
                    }
                });

        //清除老的聊天信息
        subscriptMockClearCache = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel lpMockClearCacheModel) throws Exception {
                        // While scrolling, the clear is skipped outright rather than deferred; a
                        // later clear event is needed to empty the pool.
                        if (scrolling)
                            return;
                        mMessagePool.clear();
                        publishMessageChanged.onNext(mMessagePool);
                    }
                });

        subscriptQuickStatsUpdate = getLPSDKContext().getChatServer().getObservableQuickStatsUpdate()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPQuickStatsUpdateModel>() {
                    @Override
                    public void accept(LPQuickStatsUpdateModel lpQuickStatsUpdateModel) throws Exception {
                        publishQuickStatsUpdate.onNext(lpQuickStatsUpdateModel);
                    }
                });

        unreliableBroadcastSubscription = getLPSDKContext().getChatServer().getObservableOfUnreliableBroadcastReceive()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel lpJsonModel) {
                        // Only payloads whose key field holds a string containing iframe_operation
                        // are forwarded; others, and payloads with no key, are dropped.
                        if (lpJsonModel.data.get("key") != null && lpJsonModel.data.get("key").getAsString().contains("iframe_operation")) {
                            // Subject onNext calls its observers synchronously, so this catch
                            // keeps an exception thrown by a downstream observer from breaking
                            // this subscription.
                            try {
                                publishUnreliableBroadcastOperation.onNext(lpJsonModel);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Map step for notice messages; it parses in place and returns the same object.
     */
    private IMessageModel parseModel(LPMessageModel lpMessageModel) throws Exception {
        lpMessageModel.parse(messageParser);
        return lpMessageModel;
    }

    /**
     * On an item error the queue is paused and retried after one second; when it finishes, the
     * pool is rebuilt from the login model's message list and published.
     */
    private void connectChatServer() {
        getLPSDKContext().createChatTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(final LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
                // Returning true pauses the queue, and the one-second timer then calls retry on
                // the main thread. Each error replaces subscriptionOfConnectionRetry, so only the
                // latest retry timer is disposed on destroy.
                boolean isError = taskItem.getError() != null;
                if (isError) {
                    subscriptionOfConnectionRetry = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    taskQueue.retry();
                                }
                            });
                }
                return isError;
            }

            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {

            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // Requires the chat login model and its messageList to be non-null by the time the
                // queue finishes.
                List<LPMessageModel> list = getLPSDKContext().getChatLoginModel().messageList;
                // Clearing first replaces the history rather than appending to whatever the pool
                // holds; entries go in reverse index order as in initObservables, and no trimming
                // is done here.
                mMessagePool.clear();
                for (int i = list.size() - 1; i >= 0; i--) {
                    LPMessageModel model = list.get(i);
                    model.parse(messageParser);
                    mMessagePool.add(model);
                }
                publishMessageChanged.onNext(mMessagePool);
            }
        }).start();
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return publishMessageChanged;
    }

    @Override
    public Observable<Integer> getObservableOfDeleteMessage() {
        return publishDeleteMessage;
    }

    @Override
    public Observable<Integer> getObservableOfDeleteMessageTrigger() {
        return publishDeleteMessageTrigger;
    }

    @Override
    public io.reactivex.Flowable<LPQuickStatsUpdateModel> getObservableOfQuickStatsUpdate() {
        // Each call builds a new Flowable: LATEST keeps only the newest update when the consumer
        // falls behind, and distinct drops any update equal, by the model's equals, to one this
        // Flowable has already emitted.
        return publishQuickStatsUpdate.toFlowable(io.reactivex.BackpressureStrategy.LATEST).distinct();
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressions) {
        if (messageParser != null) {
            messageParser.setExpressions(expressions);
        }
    }

    @Override
    public Observable<LPJsonModel> getObservableOfUnreliableBroadcastOperation() {
        return publishUnreliableBroadcastOperation;
    }

    @Override
    public List<IExpressionModel> getExpressions() {
        // Returns a fresh copy each call, or an empty list when the context has no expressions.
        List<LPExpressionModel> expressions = getLPSDKContext().getExpressions();
        expressions = expressions != null ? expressions : new ArrayList<>();
        return new ArrayList<>(expressions);
    }

    @Override
    public Observable<LPWhisperMessageModel> getObservableOfWhisperMessage() {
        return publishWhisperMessage;
    }

    @Override
    public ArrayList<IMessageModel> getMessagePool() {
        // Returns the live pool, not a copy; changes made by the caller affect what this view
        // model trims, deletes and publishes.
        return mMessagePool;
    }

    @Override
    public io.reactivex.subjects.ReplaySubject<String> getReplaysubjectAllNotify() {
        return getLPSDKContext().getChatServer().getReplaysubjectAllNotify();
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return publishSubjectMessage;
    }

    @Override
    public int getMessageCount() {
        return mMessagePool.size();
    }

    @Override
    public IMessageModel getMessage(int i) {
        // Out-of-range indexes, negatives included, return null instead of throwing.
        if (i >=0 && i < mMessagePool.size()) {
            return mMessagePool.get(i);
        }
        return null;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setMessagePoolSize(int size) {
        // Clamps to 100..100000: 50 becomes 100 and 200000 becomes 100000. The pool is not trimmed
        // here; the new cap takes effect at the next incoming message.
        mMessagePoolSize = Math.max(100, Math.min(size, 100000));
    }

    /**
     * Subjects are completed first so UI observers get onComplete, then the upstream subscriptions
     * and any pending retry or cooldown timers are disposed.
     */
    private void unSubscribeObservers() {
        publishSubjectMessage.onComplete();
        publishMessageChanged.onComplete();
        publishDeleteMessage.onComplete();
        publishWhisperMessage.onComplete();
        publishDeleteMessageTrigger.onComplete();
        publishQuickStatsUpdate.onComplete();
        publishUnreliableBroadcastOperation.onComplete();

        LPRxUtils.unSubscribe(subscriptDeleteMessage);
        LPRxUtils.unSubscribe(subscriptDeleteMessageTrigger);
        LPRxUtils.unSubscribe(subscriptionOfMessage);
        LPRxUtils.unSubscribe(subscriptionOfNoticeMessage);
        LPRxUtils.unSubscribe(subscriptMockClearCache);
        LPRxUtils.unSubscribe(subscriptForbidChat);
        LPRxUtils.unSubscribe(subscriptionOfConnectionRetry);
        LPRxUtils.unSubscribe(subscriptQuickStatsUpdate);
        LPRxUtils.unSubscribe(ableSendMsgDisposed);
        LPRxUtils.unSubscribe(unreliableBroadcastSubscription);
        LPRxUtils.unSubscribe(subscriptionOfWhisperMessage);
    }

    @Override
    public void destroy() {
        unSubscribeObservers();
        mMessagePool.clear();
    }

    /**
     * Checks run in order: empty text, personal mute, room-wide mute for students and visitors,
     * then the cooldown. Since passing isAbleSendMsg starts a new timer, a message rejected for
     * muting starts no cooldown. Parent rooms send the full chat extension; other rooms send only
     * the label copy from getLaberUrl.
     */
    @Override
    public void sendMessage(String str) {
        if (TextUtils.isEmpty(str))
            return;
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(-19L, "您已经被禁言了"));
            return;
        }
        if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(-19L, "全体禁言已打开"));
            return;
        }
        if (!isAbleSendMsg()) {
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(-23L, "3秒后才能继续发言"));
            return;
        }
        if (getLPSDKContext().isParentRoom()) {
            getLPSDKContext().getChatServer().sendMessage(str, getLPSDKContext().getCurrentUser(), getExtension(), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(str, getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }
    }

    /**
     * Same checks as the single-argument form except the cooldown, which this overload does not
     * apply; the personal mute error here carries -15 instead of -19. extra is passed through to
     * the chat server.
     */
    @Override
    public void sendMessage(String str, String extra) {
        if (TextUtils.isEmpty(str))
            return;
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(-15L, "您已经被禁言了"));
            return;
        }
        if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(-19L, "全体禁言已打开"));
            return;
        }
        if (getLPSDKContext().isParentRoom()) {
            getLPSDKContext().getChatServer().sendMessage(str, getLPSDKContext().getCurrentUser(), getExtension(), extra);
        } else {
            getLPSDKContext().getChatServer().sendMessage(str, getLPSDKContext().getCurrentUser(), getLaberUrl(), extra);
        }
    }

    /**
     * Whisper sends go straight to the chat server with no mute or cooldown checks.
     */
    @Override
    public void sendMessage(String msg, LPUserModel toUser) {
        getLPSDKContext().getChatServer().sendMessage(msg, toUser, getLPSDKContext().getCurrentUser());
    }

    @Override
    public void sendMessage(LPMessageDataModel message, LPUserModel toUser) {
        getLPSDKContext().getChatServer().sendMessage(message, toUser, getLPSDKContext().getCurrentUser());
    }

    @Override
    public void sendImageMessage(String msg, int width, int height) {
        // A zero width or height falls back to a plain text send with its own checks; otherwise
        // the same checks run and the parser builds image data from msg, width, height and an
        // empty extra.
        if (width == 0 || height == 0) {
            sendMessage(msg);
        } else {
            if (isForbidChat) {
                getLPSDKContext().getRoomListener().onError(new LPError(-19L, "您已经被禁言了"));
                return;
            }
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomListener().onError(new LPError(-19L, "全体禁言已打开"));
                return;
            }
            if (!isAbleSendMsg()) {
                getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
                getLPSDKContext().getRoomListener().onError(new LPError(-23L, "3秒后才能继续发言"));
                return;
            }
            if (getLPSDKContext().isParentRoom()) {
                getLPSDKContext().getChatServer().sendMessage(msg, messageParser.getDataFromContent(msg, width, height, ""), getLPSDKContext().getCurrentUser(), getExtension(), null);
            } else {
                getLPSDKContext().getChatServer().sendMessage(msg, messageParser.getDataFromContent(msg, width, height, ""), getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
            }
        }
    }

    @Override
    public void sendImageWhisper(String msg, LPMessageDataModel data, LPUserModel toUser) {
        getLPSDKContext().getChatServer().sendMessage(msg, data, toUser, getLPSDKContext().getCurrentUser());
    }

    @Override
    public void sendAppGroupId(String openId, String appGroupId) {
        getLPSDKContext().getChatServer().sendAppGroupId(openId, appGroupId);
    }

    @Override
    public void sendEmojiMessage(String emojiName, String content, String extra) {
        // Sends emojiName as the text and builds the data from content with zero dimensions and
        // the given extra; an empty emojiName returns with no error reported.
        if (TextUtils.isEmpty(emojiName))
            return;
        if (isForbidChat) {
            getLPSDKContext().getRoomListener().onError(new LPError(-19L, "您已经被禁言了"));
            return;
        }
        if (getLPSDKContext().getGlobalVM().getForbidAllStatus() && (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
            getLPSDKContext().getRoomListener().onError(new LPError(-19L, "全体禁言已打开"));
            return;
        }
        if (!isAbleSendMsg()) {
            getLPSDKContext().getHubbleManager().onClickReport("4280142227335168");
            getLPSDKContext().getRoomListener().onError(new LPError(-23L, "3秒后才能继续发言"));
            return;
        }
        if (getLPSDKContext().isParentRoom()) {
            getLPSDKContext().getChatServer().sendMessage(emojiName, messageParser.getDataFromContent(content, 0, 0, extra), getLPSDKContext().getCurrentUser(), getExtension(), null);
        } else {
            getLPSDKContext().getChatServer().sendMessage(emojiName, messageParser.getDataFromContent(content, 0, 0, extra), getLPSDKContext().getCurrentUser(), getLaberUrl(), null);
        }
    }

    @Override
    public void sendUnreliableBroadcastMessage(String event, String target, LPUserModel sender, String msg) {
        // Skips sending when there is no SDK context; no mute or cooldown checks apply.
        if (getLPSDKContext() != null) {
            getLPSDKContext().getChatServer().sendUnreliableBroadcastMessage(event, target, sender, msg);
        }
    }

    /**
     * Scans from the end and removes the first model whose id equals the given one, returning the
     * index it held, or -1 when none matched. id must not be null since equals is called on it; a
     * model with a null id simply doesn't match.
     */
    private int deleteMessage(String id) {
        int index;
        for (index = mMessagePool.size() - 1; index >= 0; index--) {
            IMessageModel model = mMessagePool.get(index);
            if (id.equals(model.getId())) {
                mMessagePool.remove(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Removes size minus mMessagePoolSize entries from index 0, each remove shifting the rest
     * down; with 50005 entries and a cap of 50000 the loop runs 5 times. Returns true only when
     * something was removed.
     */
    private boolean trimMessagePool() {
        if (mMessagePool.size() <= mMessagePoolSize) {
            return false;
        }
        for (int i = mMessagePool.size() - mMessagePoolSize; i > 0; i--) {
            mMessagePool.remove(0);
        }
        return true;
    }

    private LPChatExtension getExtension() {
        return getLPSDKContext().getChatExtension();
    }

    /**
     * A gate with a side effect: when no cooldown timer is live it returns true and starts a timer
     * of getSendForbidTime seconds whose subscriber disposes itself when it fires. With a value of
     * 3, a call at 0 s passes, one at 1 s fails, and one after 3 s passes and restarts the timer.
     * The timer runs on RxJava's default computation scheduler.
     */
    private boolean isAbleSendMsg() {
        if (ableSendMsgDisposed != null && !ableSendMsgDisposed.isDisposed()) {
            isAbleSendMsg = false;
        } else {
            isAbleSendMsg = true;
            ableSendMsgDisposed = Observable.timer(getLPSDKContext().getRoomListener().getSendForbidTime(), TimeUnit.SECONDS)
                    .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            dispose();
                        }
                    });
        }
        return isAbleSendMsg;
    }

    /**
     * Builds a new extension carrying only isContinueStudent and the user's labelUrl, or returns
     * null when the context has no extension or user.
     */
    public LPChatExtension getLaberUrl() {
        if (getExtension() == null || getExtension().user == null) {
            return null;
        }
        LPChatExtension extension = new LPChatExtension();
        extension.isContinueStudent = getExtension().isContinueStudent;
        extension.user = new LPChatExtension.User();
        extension.user.labelUrl = getExtension().user.labelUrl;
        return extension;
    }


}
