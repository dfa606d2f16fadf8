/*
 * Shared base for players: it keeps the listener list, per-user media models, a first-frame stream
 * and per-session volume streams. Subclasses report events through publishFirstFrame and
 * notifyVolumeChange. Those calls fan out to Rx subscribers and to registered listeners. Link-type
 * and replay methods are no-op defaults that always report UDP and do not change it.
 */
package com.zenberix.livecore.wrapper.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.utils.LPKVOSubject;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

abstract class LPPlayerBase implements LPPlayer {
    LPSDKContext sdkContext;
    ArrayList<LPPlayerListener> playerListeners;
    /**
     * Cleared on release; the base class never adds entries.
     */
    ConcurrentHashMap<Integer, LPMediaModel> chmUserMediaModel;
    private Subject<LPVideoSizeModel> publishSubjectOfFirstFrameRendered;
    /**
     * Holds one subject per session id, created lazily when someone asks for that session's volume
     * stream.
     */
    private ConcurrentHashMap<String, LPKVOSubject<Integer>> observableOfVolumeChanges;

    LPPlayerBase(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        chmUserMediaModel = new ConcurrentHashMap<>();
        publishSubjectOfFirstFrameRendered = PublishSubject.create();
        observableOfVolumeChanges = new ConcurrentHashMap<>();
        playerListeners = new ArrayList<>();
    }

    @Override
    public void addPlayerListener(LPPlayerListener listener) {
        // Duplicates are ignored, so a listener that is added twice is notified once and removed
        // by a single call.
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfFirstFrame() {
        return publishSubjectOfFirstFrameRendered;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Observable.empty();
    }

    @Override
    public Flowable<Integer> getObservableOfVolumeChange(String sessionId) {
        // The check-then-put is not atomic: two concurrent first calls for one session may each
        // create a subject, and the later put replaces the earlier one.
        LPKVOSubject<Integer> subject = observableOfVolumeChanges.get(sessionId);
        if (subject == null) {
            subject = new LPKVOSubject<>();
            observableOfVolumeChanges.put(sessionId, subject);
        }
        return subject.newObservableOfParameterChanged();
    }

    void notifyVolumeChange(String sessionId, Integer volume) {
        // Volumes for a session that nobody has requested yet are dropped rather than buffered.
        LPKVOSubject<Integer> subject = observableOfVolumeChanges.get(sessionId);
        if (subject != null) {
            subject.setParameter(volume);
        }
    }

    final void publishFirstFrame(LPVideoSizeModel model) {
        // A PublishSubject does not replay, so subscribers that arrive after a frame miss that
        // frame.
        publishSubjectOfFirstFrameRendered.onNext(model);
        // Iterates over a copy so a listener may remove itself inside onReadyToPlay without a
        // ConcurrentModificationException.
        for (LPPlayerListener listener : new ArrayList<>(playerListeners)) {
            listener.onReadyToPlay(model.userId);
        }
    }

    @Override
    public void release() {
        playerListeners.clear();
        chmUserMediaModel.clear();
        // After completion, further publishFirstFrame calls reach no Rx subscriber; the
        // per-session volume subjects are left in place.
        publishSubjectOfFirstFrameRendered.onComplete();
    }

    @Override
    public void removePlayerListener(LPPlayerListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public void rePlaySetBuffer() {

    }

    @Override
    public void replay(String s) {

    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        return false;
    }

    @Override
    public int getCurrentUdpDownLinkIndex() {
        return 0;
    }

    @Override
    public void setCurrentUdpDownLinkIndex(int index) {

    }

}
