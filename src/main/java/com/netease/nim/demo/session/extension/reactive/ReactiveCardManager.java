/*
 * Moves interactive card states to the chat screen. init registers one listener for IM custom
 * notifications, which posts each card update as a NotifyResponse event. queryReactiveCardStatus
 * fetches states for the cards already in a message list and redraws the panel. The query and
 * saveCardStatus both end in saveStatus, which writes JSON under one local-extension key that
 * getCardStatus reads back.
 */
package com.netease.nim.demo.session.extension.reactive;

import com.google.gson.Gson;
import com.ixtavan.ei.library.http.BackendService;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * States of the interactive cards system numbers send: asked from the server when a chat loads
 * them, pushed as custom notifications when they change (posted on EventBus as NotifyResponse),
 * and kept in each card message's local extension.
 */
public class ReactiveCardManager {

    private static final String KEY_STATUS = "reactiveCardStatus";
    /**
     * Created eagerly, so every caller shares one instance, one Gson and one observing flag.
     */
    private static final ReactiveCardManager INSTANCE = new ReactiveCardManager();

    private final Gson gson = new Gson();
    /**
     * Guarded by init's lock, so the listener is registered only once for the instance.
     */
    private boolean observing;

    private final Observer<CustomNotification> notificationObserver = notification -> {
        try {
            // A custom notification whose content is not card JSON either throws here or parses
            // without a card id, and both kinds are dropped.
            NotifyResponse response = gson.fromJson(notification.getContent(), NotifyResponse.class);
            if (response != null && response.getCardId() != null && !response.getCardId().isEmpty()) {
                EventBus.getDefault().post(response);
            }
        } catch (Exception ignored) {
            // other custom notifications are no card updates
        }
    };

    public static ReactiveCardManager getInstance() {
        return INSTANCE;
    }

    /** Starts listening for card updates (once). */
    public synchronized void init() {
        if (!observing) {
            observing = true;
            // The listener is never unregistered, so it stays active after init.
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
        }
    }

    /** Asks the server for the states of the cards among the messages and shows them. */
    public void queryReactiveCardStatus(List<IMMessage> messages, String fromNumber, MessageListPanelExBase panel) {
        final Map<String, IMMessage> cards = new HashMap<>();
        for (IMMessage message : messages) {
            if (message.getAttachment() instanceof ReactiveCardAttachment) {
                ReactiveCard card = ((ReactiveCardAttachment) message.getAttachment()).getReactiveCard();
                if (card != null) {
                    // Keyed by card id: if two messages carry the same card, only the later one in
                    // the list is kept.
                    cards.put(card.getCardId(), message);
                }
            }
        }
        // With no cards there is no request and no refresh.
        if (cards.isEmpty()) {
            return;
        }
        // The request runs on an IO thread, and its result is handled on the main thread, where
        // messages are updated and the panel is redrawn.
        BackendService.getInstance().createService(ReactiveCardApi.class)
                .query(new QueryRequest(fromNumber, new ArrayList<>(cards.keySet())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response without data changes nothing and skips the refresh.
                    if (response.getData() == null) {
                        return;
                    }
                    for (CardStatus status : response.getData()) {
                        IMMessage message = cards.get(status.getCardId());
                        if (message != null) {
                            saveStatus(message, gson.toJson(status));
                        }
                    }
                    // Redrawn once after all states are saved, even if no state matched a message.
                    panel.refreshMessageList();
                }, Throwable::printStackTrace);
    }

    public void saveCardStatus(IMMessage message, NotifyResponse response) {
        saveStatus(message, gson.toJson(response));
    }

    /** The saved state of a card message (JSON of CardStatus or NotifyResponse), or null. */
    public String getCardStatus(IMMessage message) {
        Map<String, Object> ext = message.getLocalExtension();
        Object status = ext == null ? null : ext.get(KEY_STATUS);
        return status == null ? null : status.toString();
    }

    private void saveStatus(IMMessage message, String json) {
        // A new map is built from the old extension, so other keys are kept and the message's
        // current map is not changed in place.
        Map<String, Object> ext = message.getLocalExtension() == null ? new HashMap<>() : new HashMap<>(message.getLocalExtension());
        ext.put(KEY_STATUS, json);
        message.setLocalExtension(ext);
        // Writes the changed message back through the IM message service.
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }
}
