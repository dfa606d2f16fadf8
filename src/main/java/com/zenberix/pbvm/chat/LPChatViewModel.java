/*
 * Keeps a bounded in-memory pool of chat messages fed by three room-server streams and republishes
 * changes through subjects. Single messages are parsed, appended, trimmed and emitted one by one.
 * Message lists are parsed on the Android main thread and replace the whole pool unless scrolling
 * is set, and then the pool itself is emitted. Quick-stats updates pass straight through, and
 * destroy completes the subjects, disposes the subscriptions and empties the pool.
 */
package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.models.PBMessageListModel;
import com.zenberix.pbvm.models.PBMessageModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.pbvm.utils.PBChatMsgParser;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LPChatViewModel extends PBBaseViewModel implements ChatVM {
    /**
     * Cap used until setMessagePoolSize is called; that setter can only pick values from 100 to
     * 100000.
     */
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 50000;
    private int mMessagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;
    /**
     * PublishSubjects are hot: an observer sees only events emitted after it subscribes, and
     * nothing is replayed.
     */
    private io.reactivex.subjects.PublishSubject<IPBMsgModel> publishMessageChanged;
    private io.reactivex.subjects.PublishSubject<List<IPBMsgModel>> publishMessageListChanged;
    private io.reactivex.subjects.PublishSubject<PBQuickStatsUpdateModel> publishQuickStatsUpdate;
    private PBChatMsgParser messageParser;
    private Disposable subscriptionOfMessage;
    private Disposable subscriptionOfListMessage;
    private Disposable subscriptQuickStatsUpdate;
    /**
     * The same list instance is returned by getMessagePool and emitted on list changes, so holders
     * see every later add, trim and clear.
     */
    private List<IPBMsgModel> mMessagePool = new ArrayList<>();
    /**
     * When true, incoming whole-list replacements are dropped rather than queued; single messages
     * are still appended.
     */
    private boolean scrolling = false;

    /**
     * initObservables must run first, because the subscriber lambdas use the subjects and parser
     * it creates.
     */
    public LPChatViewModel(PBSDKContext PBSDKContext) {
        super(PBSDKContext);
        initObservables();
        subscribeObservers();
    }

    @Override
    public IPBMsgModel getMessage(int index) {
        // An out-of-range index yields null instead of throwing; with three messages, index 3 or
        // -1 returns null.
        IPBMsgModel LPMessageModel = null;
        if (index >= 0 && index < mMessagePool.size()) {
            LPMessageModel = mMessagePool.get(index);
        }
        return LPMessageModel;
    }

    @Override
    public int getMessageCount() {
        return mMessagePool.size();
    }

    @Override
    public List<IPBMsgModel> getMessagePool() {
        return mMessagePool;
    }

    @Override
    public Observable<IPBMsgModel> getObservableOfNotifyDataChange() {
        return publishMessageChanged;
    }

    @Override
    public Observable<List<IPBMsgModel>> getObservableOfNotifyListDataChange() {
        return publishMessageListChanged;
    }

    @Override
    public Flowable<PBQuickStatsUpdateModel> getObservableOfQuickStatsUpdate() {
        // LATEST keeps only the newest undelivered update for a slow consumer, and hide stops
        // callers from casting back to the subject and emitting into it.
        return publishQuickStatsUpdate.toFlowable(io.reactivex.BackpressureStrategy.LATEST).hide();
    }

    @Override
    public void setMessagePoolSize(int size) {
        // Clamps to 100..100000, so 20 becomes 100, 200000 becomes 100000 and 500 stays. The pool
        // is not trimmed here; the cut happens on the next add.
        mMessagePoolSize = Math.max(100, Math.min(size, 100000));
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void clearChat() {
        mMessagePool.clear();
    }

    @Override
    public void destroy() {
        unSubscribeObservers();
        mMessagePool.clear();
    }

    private void initObservables() {
        publishMessageChanged = io.reactivex.subjects.PublishSubject.create();
        publishMessageListChanged = io.reactivex.subjects.PublishSubject.create();
        publishQuickStatsUpdate = io.reactivex.subjects.PublishSubject.create();
        messageParser = new PBChatMsgParser();

    }

    private void subscribeObservers() {
        // Each raw message is parsed in place, appended and trimmed before it is emitted, so the
        // observer sees a pool already within the cap.
        subscriptionOfMessage = getPBSDKContext().getRoomServer()
                .getObservableOfReceiveMessage()
                .map(new MessageParseFunction(this))
                .subscribe(LPMessageModel -> {
                    mMessagePool.add(LPMessageModel);
                    trimMessagePool();
                    publishMessageChanged.onNext(LPMessageModel);
                });

        // Lists with null pbMessageModels are filtered out, so addAll below never receives null;
        // parsing still runs while scrolling.
        subscriptionOfListMessage = getPBSDKContext().getRoomServer().getObservableOfReceiveListMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(pbMsgListModel -> pbMsgListModel.pbMessageModels != null)
                .doOnNext(pbMsgListModel -> {
                    for (PBMessageModel LPMessageModel : pbMsgListModel.pbMessageModels) {
                        LPMessageModel.parse(messageParser);
                    }
                })
                .subscribe(pbMsgListModel -> {
                    // While scrolling, the whole list is discarded and the pool keeps its old
                    // contents.
                    if (scrolling) return;
                    mMessagePool.clear();
                    mMessagePool.addAll(pbMsgListModel.pbMessageModels);
                    trimMessagePool();
                    publishMessageListChanged.onNext(mMessagePool);
                });
        subscriptQuickStatsUpdate = getPBSDKContext().getRoomServer().getObservableQuickStatsUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quickStatsUpdate-> publishQuickStatsUpdate.onNext(quickStatsUpdate))
        ;
    }

    // 超出消息池大小时移除最早的消息
    private void trimMessagePool() {
        // Removes size minus cap entries from the front: with cap 100 and 103 messages, three
        // remove(0) calls run.
        if (mMessagePool.size() <= mMessagePoolSize) return;
        for (int i = mMessagePool.size() - mMessagePoolSize; i > 0; i--) {
            mMessagePool.remove(0);
        }
    }

    /**
     * Mutates the given model and returns that same object, so the pooled entry is the parsed one.
     */
    public IPBMsgModel parseMessage(PBMessageModel LPMessageModel) {
        LPMessageModel.parse(messageParser);
        return LPMessageModel;
    }

    private void unSubscribeObservers() {
        // The subjects complete first, so downstream observers get onComplete before the
        // room-server subscriptions are disposed.
        publishMessageChanged.onComplete();
        publishMessageListChanged.onComplete();
        publishQuickStatsUpdate.onComplete();
        LPRxUtils.unSubscribe(subscriptionOfMessage);
        LPRxUtils.unSubscribe(subscriptionOfListMessage);
        LPRxUtils.unSubscribe(subscriptQuickStatsUpdate);
    }
}
