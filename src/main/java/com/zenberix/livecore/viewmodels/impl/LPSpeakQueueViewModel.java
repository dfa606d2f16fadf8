/*
 * Tracks which room users are currently publishing audio or video (the speak queue) and which
 * students have a pending hand-raise request. It re-publishes room-server and media events to
 * UI-facing subjects. start() takes the player and wires every upstream stream in
 * subscribeObservers; destroy() completes the subjects and disposes the streams, so destroy() must
 * follow start(). Media publish events add, update or remove queue entries and drive the player. A
 * full active-user list from the server replaces the queue outright. Hand-raise requests fill
 * applyList, and responses or user departures empty it. Several getters return subjects that exist
 * only after start(), so callers should subscribe after start().
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.listener.OnSpeakApplyCountDownListener;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {

    /**
     * Handles for the upstream subscriptions made in subscribeObservers, plus the hand-raise
     * countdown; unSubscribeObservers disposes each of them.
     */
    private Disposable subscriptionOfActiveUser;
    private Disposable subscriptionOfSpeakApply;
    private Disposable mediaPublishSubscription;
    private Disposable mediaRepublishSubscription;
    private Disposable subscriptionOfSpeakApplyRes;
    private Disposable subscriptionOfMicrollOderUpdate;
    private Disposable subscriptionOfMicrollApplyRes;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfMicrollPick;
    private Disposable subscriptionOfApplyCountDown;
    private Disposable subscriptionOfPresenterChange;
    private Disposable subscriptionOfReconnect;
    /**
     * Current presenter id, starting as null. It is written from the active-user list and from
     * presenter-change events, and read by getPresenter and its change observable.
     */
    private LPSubscribeObject<String> subjectObjectOfPresenter;

    /**
     * Users whose audio or video is on, kept in server order with appends at the end. It is
     * wrapped as a synchronized list in the constructor, and the media, user-out and active-user
     * handlers change it on the main thread.
     */
    private List<LPResRoomActiveUserModel> speakQueueList;
    /**
     * Students with a pending hand-raise. An entry is added once per user (compared with equals),
     * and it is removed when the server answers the request or when that user leaves.
     */
    private List<LPUserModel> applyList;
    private PublishSubject<IMediaModel> publishSubjectSpeakApply;
    private PublishSubject<List<IMediaModel>> publishSubjectOfActiveUser;
    /**
     * Created only by getObservableOfSpeakResponse, never in subscribeObservers. While it is null,
     * the user-out and apply-response handlers skip emitting into it.
     */
    private PublishSubject<IMediaControlModel> publishSubjectOfSpeakApplyRes;
    private PublishSubject<IMediaModel> publishSubjectOfMediaPublish;
    private PublishSubject<LPResRoomMicrollApplyModel> publishSubjectOfMicrollApplyRes;
    private PublishSubject<LPResRoomMicrollOrderUpdate> publishSubjectOfMicrollOrderUpdate;
    private PublishSubject<LPResRoomMicrollPickModel> publishSubjectOfMicrollPick;
    /**
     * Carries each active-user list together with the roll-call type and microll id that came with
     * it.
     */
    private PublishSubject<LPMicrollActiveUserModel> publishSubjectOfMicRollType;
    private PublishSubject<LPResRoomMicrollPickModel> publishSubjectOfMicrollPickNotice;
    /**
     * The last active-user list received. It is kept because the map step turns the list into
     * plain media models, and the final subscriber still needs rollingType and microllId from it.
     */
    private LPResRoomActiveUserListModel activeUserListModel;



    /**
     * Handle for the pick-notice stream. It is disposed with the others in unSubscribeObservers.
     */
    private Disposable subScriptionMicrollPickNotice;

    /**
     * These three subjects are created lazily by their getters. Handlers emit into them only when
     * they are non-null, so queue changes that happen before anyone asks for them go unreported.
     */
    private PublishSubject<IMediaModel> publishSubjectMediaNew;
    private PublishSubject<IMediaModel> publishSubjectMediaChange;
    private PublishSubject<IMediaModel> publishSubjectMediaClose;

    /**
     * Used only to pre-emit each active user's media model so the player can start loading early.
     */
    private LPMediaViewModel mediaViewModel;
    /**
     * Set in start() and cleared in destroy(). The media-publish handler does nothing with the
     * queue while this is null.
     */
    private LPPlayer player;

    /**
     * The two lists are wrapped as synchronized lists because they are read from caller threads
     * while handlers change them. The speak-apply handler runs on whatever thread the server emits
     * on.
     */
    public LPSpeakQueueViewModel(LPSDKContext LPSDKContext, LPMediaViewModel mediaViewModel) {
        super(LPSDKContext);
        this.mediaViewModel = mediaViewModel;
        speakQueueList = Collections.synchronizedList(new ArrayList<LPResRoomActiveUserModel>());
        applyList = Collections.synchronizedList(new ArrayList<LPUserModel>());
    }

    /**
     * Linear search by user id over the speak queue. It returns the first entry with that id, or
     * null if the user is not speaking.
     */
    private LPResRoomActiveUserModel getUserFromSpeakQueue(String id) {
        for (LPResRoomActiveUserModel mediaModel : speakQueueList) {
            if (mediaModel.getUser().getUserId().equals(id)) {
                return mediaModel;
            }
        }
        return null;
    }

    /**
     * Subjects are created first, because every handler wired below emits into them. The microll
     * subjects are replaced unconditionally, so a subject handed out by a getter before start()
     * stops receiving events.
     */
    private void subscribeObservers() {
        publishSubjectOfActiveUser = PublishSubject.create();
        publishSubjectSpeakApply = PublishSubject.create();
        subjectObjectOfPresenter  = new LPSubscribeObject<>(null);
        publishSubjectOfMicrollApplyRes  = PublishSubject.create();
        publishSubjectOfMicrollPick  = PublishSubject.create();
        publishSubjectOfMicRollType  = PublishSubject.create();
        publishSubjectOfMicrollPickNotice = PublishSubject.create();
        publishSubjectOfMicrollOrderUpdate = PublishSubject.create();
        publishSubjectOfMediaPublish = PublishSubject.create();

        // doAfterNext forwards the model only after the queue update below has run. As a result,
        // subscribers of getObservableOfMediaPublish see the queue already changed, and they still
        // get the event when the player is null.
        mediaPublishSubscription = getLPSDKContext().getMediaVM().getMediaPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel mediaModel) {
                        publishSubjectOfMediaPublish.onNext(mediaModel);
                    }
                })
                .subscribe(
                new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel o) {
                        if (null == player) {
                            return;
                        }
                        // The first teacher-type user seen publishing is recorded as the room's
                        // teacher, unless the active-user list set one already.
                        if (getLPSDKContext().getTeacherUser() == null && o.user.type == LPConstants.LPUserType.Teacher) {
                            getLPSDKContext().setTeacherUser(o.user);
                        }
                        // An existing queue entry is found by user equality, not by id. Every
                        // branch below falls through to the return, so the loop stops right after
                        // any remove and the iterator never advances over a changed list.
                        for (final LPResRoomActiveUserModel item : speakQueueList) {
                            if (item.getUser().equals(o.getUser())) {
                                // The outcome depends on whether this user's video is playing. If
                                // it is, turning both off closes and dequeues the user; turning
                                // only video off closes playback and restarts audio only; anything
                                // else just updates the entry. For example, a playing user sending
                                // videoOn=false and audioOn=true takes the middle branch: close,
                                // set media, emit a change event, then playAudio.
                                if (player.isVideoPlaying(item.getUser().getUserId())) {
                                    if (!o.videoOn && !o.audioOn) {
                                        player.playAVClose(o.getUser().getUserId());
                                        speakQueueList.remove(item);
                                        if (null != publishSubjectMediaClose) {
                                            publishSubjectMediaClose.onNext(o);
                                        }
                                    } else if (!o.videoOn) {
                                        player.playAVClose(item.getUser().getUserId());
                                        item.setMedia(o);
                                        if (null != publishSubjectMediaChange) {
                                            publishSubjectMediaChange.onNext(item);
                                        }
                                        player.playAudio(item.getUser().getUserId());
                                    } else {
                                        item.setMedia(o);
                                        if (null != publishSubjectMediaChange) {
                                            publishSubjectMediaChange.onNext(item);
                                        }
                                    }

                                } else {
                                    // The user's video is not playing. With audio off, video-only
                                    // keeps the entry and emits a change, while all-off closes and
                                    // dequeues the user.
                                    if (!o.audioOn) {
                                        if (o.videoOn) {
                                            item.setMedia(o);
                                            if (null != publishSubjectMediaChange) {
                                                publishSubjectMediaChange.onNext(item);
                                            }
                                        } else {
                                            player.playAVClose(o.getUser().getUserId());
                                            speakQueueList.remove(item);
                                            if (null != publishSubjectMediaClose) {
                                                publishSubjectMediaClose.onNext(o);
                                            }
                                        }
                                    } else {
                                        // item.audioOn is read before setMedia overwrites it. That
                                        // way playAudio is called only when audio switches from
                                        // off to on, not on every update of a user who already had
                                        // audio.
                                        if (!item.audioOn) {
                                            item.setMedia(o);
                                            player.playAudio(item.getUser().getUserId());
                                            if (null != publishSubjectMediaChange) {
                                                publishSubjectMediaChange.onNext(item);
                                            }
                                        } else {
                                            item.setMedia(o);
                                            if (null != publishSubjectMediaChange) {
                                                publishSubjectMediaChange.onNext(item);
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                        }
                        // An unknown user is added only when at least one of audio or video is on.
                        // An all-off event for a user not in the queue is ignored.
                        if (o.audioOn || o.videoOn) {
                            speakQueueList.add(new LPResRoomActiveUserModel(o));
                            if (o.audioOn) {
                                player.playAudio(o.getUser().getUserId());
                            }
                            if (null != publishSubjectMediaNew) {
                                publishSubjectMediaNew.onNext(o);
                            }
                            //老师推流成功，立马要画成功
                            if (getLPSDKContext().getTeacherUser() != null && o.getUser() != null && o.getUser().getUserId().equals(getLPSDKContext().getTeacherUser().getUserId())) {
                                if (o.isVideoOn()) {
                                    // The "mediaPublish" key in LaunchQueueExecuteProxy makes this
                                    // first-frame report fire once per launch. The active-user
                                    // handler checks the same key, so whichever path sees the
                                    // teacher's video first wins.
                                    if (!LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish")) {
                                        LaunchQueueExecuteProxy.getInstance().execute("mediaPublish");
                                        getLPSDKContext().onFirstFrameEvent("51");
                                        LPHubbleManager.stepMap.put("step51", String.valueOf(System.currentTimeMillis()));
                                        getLPSDKContext().onStepEvent();
                                        LPHubbleManager.isHaveTeacher = false;
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });

        // Republish events only refresh entries of users already queued; they do not call the
        // player. On the XStream_SDK engine, an event with the same publishIndex as the stored
        // entry is treated as a repeat and dropped.
        mediaRepublishSubscription = getLPSDKContext().getMediaVM().getMediaRepublishSubject().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPMediaModel>() {
            @Override
            public void call(LPMediaModel o) {
                for (LPResRoomActiveUserModel item : speakQueueList) {
                    if (item.getUser().equals(o.getUser())) {
                        if (getLPSDKContext().getNativeInfo().roomInfo.roomEngineType == LPPlayerType.XStream_SDK && item.publishIndex == o.publishIndex) {
                            return;
                        }
                        item.setMedia(o);
                        if (null != publishSubjectMediaChange) {
                            publishSubjectMediaChange.onNext(item);
                        }
                        return;
                    }
                }
            }
        });

        // A departing user is looked up in the hand-raise list first. If found, the user is
        // removed with the iterator inside the list's lock, a synthetic response with speak_state
        // 1 is emitted, and the method returns without touching the speak queue.
        subscriptionOfUserOut = getLPSDKContext().getGlobalVM().getPublishSubjectUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPResRoomUserOutModel>() {
                            @Override
                            public void call(LPResRoomUserOutModel userOutModel) {
                                synchronized (applyList) {
                                    Iterator<LPUserModel> iterator = applyList.iterator();
                                    while (iterator.hasNext()) {
                                        LPUserModel item = iterator.next();
                                        if (item.getUser().getUserId().equals(userOutModel.getSenderUserId())) {
                                            iterator.remove();
                                            if (null != publishSubjectOfSpeakApplyRes) {
                                                LPResRoomMediaControlModel lpMediaControlModel = new LPResRoomMediaControlModel();
                                                lpMediaControlModel.user = (item);
                                                lpMediaControlModel.speak_state = 1;
                                                publishSubjectOfSpeakApplyRes.onNext(lpMediaControlModel);
                                            }
                                            return;
                                        }
                                    }
                                }
                                // Otherwise the user's playback is closed and their entry
                                // dequeued. The break right after remove keeps the iterator from
                                // being advanced over the changed list.
                                Iterator<LPResRoomActiveUserModel> iterator2 = speakQueueList.iterator();
                                while (iterator2.hasNext()) {
                                    LPResRoomActiveUserModel item = iterator2.next();
                                    if (item.getUser().userId.equals(userOutModel.getSenderUserId())) {
                                        if (null != player) {
                                            player.playAVClose(item.getUser().userId);
                                        }
                                        speakQueueList.remove(item);
                                        if (null != publishSubjectMediaClose) {
                                            publishSubjectMediaClose.onNext(item);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                );
        // Each active-user list goes through three steps in order: pre-emit media for fast
        // loading, rebuild the speak queue, then publish the list together with its roll-call
        // data.
        subscriptionOfActiveUser = getLPSDKContext().getRoomServer().getObservableOfUserActive()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LPResRoomActiveUserListModel>() {
                       @Override
                       public void accept(LPResRoomActiveUserListModel LPResRoomActiveUserListModel) {
                           // 将音视频信息预先发射给player，便于fast load
                           for (LPResRoomActiveUserModel item : LPResRoomActiveUserListModel.user_list) {
                               mediaViewModel.getMediaPublishPreSubject().onNext(item.getMediaModel());
                           }
                           // The "activeUser" key makes this first-frame report fire only for the
                           // first list received.
                           if (!LaunchQueueExecuteProxy.getInstance().isExecuted("activeUser")) {
                               LaunchQueueExecuteProxy.getInstance().execute("activeUser");
                               getLPSDKContext().onFirstFrameEvent("41");
                           }
                       }
                })
                .doOnNext(new Consumer<LPResRoomActiveUserListModel>() {
                       @Override
                       public void accept(LPResRoomActiveUserListModel LPResRoomActiveUserListModel) {
                           // The whole queue is rebuilt from the server list. Every current
                           // entry's playback is closed before the list is cleared, so nothing
                           // keeps playing for a user the new list drops.
                           activeUserListModel = LPResRoomActiveUserListModel;
                           for (LPResRoomActiveUserModel item : speakQueueList) {
                               player.playAVClose(item.getUserId());
                           }
                           speakQueueList.clear();
                           for (LPResRoomActiveUserModel item : LPResRoomActiveUserListModel.user_list) {
                               // A teacher in the list becomes the room's teacher even if one was
                               // set before. A teacher with video on may also trigger the one-time
                               // "mediaPublish" report shared with the media handler.
                               if (item.getType() == LPConstants.LPUserType.Teacher) {
                                   getLPSDKContext().setTeacherUser(item);
                                   if (item.isVideoOn()) {
                                       if (!LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish")) {
                                           LaunchQueueExecuteProxy.getInstance().execute("mediaPublish");
                                           getLPSDKContext().onFirstFrameEvent("51");
                                       }
                                   }
                               }
                               // Only audio-only users get playAudio here. Users with audio or
                               // video on are queued, and all-off users are left out. For example,
                               // audioOn=true with videoOn=false plays and queues the user; both
                               // false does neither.
                               if (item.audioOn && !item.videoOn && null != player) {
                                   player.playAudio(item.getUserId());
                               }
                               if (item.audioOn || item.videoOn) {
                                   speakQueueList.add(item);
                               }
                           }

                       }
                })
                .map(new Function<LPResRoomActiveUserListModel, List<IMediaModel>>() {
                    @Override
                    public List<IMediaModel> apply(LPResRoomActiveUserListModel albumUserListModel) {
                        // The presenter id travels with the list, so a full refresh also resets
                        // the presenter.
                        subjectObjectOfPresenter.setParameter(albumUserListModel.presenterId);
                        List<IMediaModel> items = new ArrayList<>();
                        items.addAll(albumUserListModel.user_list);
                        return items;
                    }
                })
                .subscribeWith(
                        new LPErrorPrintSubscriber<List<IMediaModel>>() {
                            @Override
                            public void call(List<IMediaModel> mediaModels) {
                                // Subscribers see the plain list first, then the same list wrapped
                                // with the rollingType and microllId stored from this batch.
                                publishSubjectOfActiveUser.onNext(mediaModels);
                                LPMicrollActiveUserModel lpMicrollActiveUserModel = new LPMicrollActiveUserModel();
                                lpMicrollActiveUserModel.mediaModels = mediaModels;
                                lpMicrollActiveUserModel.rollingType = activeUserListModel.rollingType;
                                lpMicrollActiveUserModel.microllId = activeUserListModel.microllId;
                                publishSubjectOfMicRollType.onNext(lpMicrollActiveUserModel);
                            }
                        }
                );
        // There is no observeOn here, so this runs on the thread the server emits on; the explicit
        // lock on applyList covers the check-then-add. A repeated request is not added again, but
        // the user is still emitted to subscribers each time.
        subscriptionOfSpeakApply = getLPSDKContext().getRoomServer().getObservableOfStuSpeakApply()
                .map(new Function<LPResRoomStuSpeakApplyModel, IMediaModel>() {
                    @Override
                    public IMediaModel apply(LPResRoomStuSpeakApplyModel lpSpeakApplyModel) {
                        synchronized (applyList) {
                            for (LPUserModel item : applyList) {
                                if (item.equals(lpSpeakApplyModel.from)) {
                                    return lpSpeakApplyModel.from;
                                }
                            }
                            applyList.add(lpSpeakApplyModel.from);
                        }
                        return lpSpeakApplyModel.from;
                    }
                })
                .subscribeWith(
                        new LPErrorPrintSubscriber<IMediaModel>() {
                            @Override
                            public void call(IMediaModel io) {
                                if (null != publishSubjectSpeakApply) {
                                    publishSubjectSpeakApply.onNext(io);
                                }
                            }
                        }
                );
        // When the server answers a hand-raise, the applicant is removed by user id under the lock
        // and the response is forwarded. Subscribers to getObservableOfSpeakResponse therefore see
        // applyList without that user.
        subscriptionOfSpeakApplyRes = getLPSDKContext().getRoomServer().getObservableOfSpeakApplyRes()
                .map(new Function<LPResRoomMediaControlModel, IMediaControlModel>() {
                    @Override
                    public IMediaControlModel apply(LPResRoomMediaControlModel lPSpeakApplyResModel) {
                        return lPSpeakApplyResModel;
                    }
                })
                .subscribeWith(
                        new LPErrorPrintSubscriber<IMediaControlModel>() {
                            @Override
                            public void call(IMediaControlModel io) {
                                synchronized (applyList) {
                                    for (LPUserModel sam : applyList) {
                                        if (sam.getUserId().equals(io.getUser().getUserId())) {
                                            applyList.remove(sam);
                                            break;
                                        }
                                    }
                                }
                                if (null != publishSubjectOfSpeakApplyRes) {
                                    publishSubjectOfSpeakApplyRes.onNext(io);
                                }
                                //自己举手同意 取消超时
                                if (getLPSDKContext().getCurrentUser().getUserId().equals(io.getUser().getUserId())) {
                                    LPRxUtils.unSubscribe(subscriptionOfApplyCountDown);
                                }
                            }
                        }
                );
        subscriptionOfPresenterChange = getLPSDKContext().getRoomServer().getObservableOfPresenterChange()
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPPresenterChangeModel>() {
                            @Override
                            public void call(LPPresenterChangeModel io) {
                                // The presenter is updated without touching the speak queue.
                                subjectObjectOfPresenter.setParameter(io.presenterId);
                            }
                        }
                );
        // The four microll streams below are only moved to the main thread and forwarded unchanged
        // to their subjects.
        subscriptionOfMicrollApplyRes = getLPSDKContext().getRoomServer().getObservableOfMicrollApplyRes()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPResRoomMicrollApplyModel>() {
                            @Override
                            public void call(LPResRoomMicrollApplyModel lPResRoomMicrollApplyModel) {
                                publishSubjectOfMicrollApplyRes.onNext(lPResRoomMicrollApplyModel);
                            }
                        });
        subscriptionOfMicrollOderUpdate = getLPSDKContext().getRoomServer().getObservableOfMicrollOrderUpdate()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPResRoomMicrollOrderUpdate>() {
                            @Override
                            public void call(LPResRoomMicrollOrderUpdate lPResRoomMicrollOrderUpdate) {
                                publishSubjectOfMicrollOrderUpdate.onNext(lPResRoomMicrollOrderUpdate);
                            }
                        });
        subscriptionOfMicrollPick = getLPSDKContext().getRoomServer().getObservableOfMicrollPick()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                            @Override
                            public void call(LPResRoomMicrollPickModel lPresRoomMicrollPickModel) {
                                publishSubjectOfMicrollPick.onNext(lPresRoomMicrollPickModel);
                            }
                        });
        subScriptionMicrollPickNotice = getLPSDKContext().getRoomServer().getObservableOfMicrollPickNotice()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
                            @Override
                            public void call(LPResRoomMicrollPickModel lPResRoomMicrollPickModel) {
                                publishSubjectOfMicrollPickNotice.onNext(lPResRoomMicrollPickModel);
                            }
                        });
        // After a re-login the active users are requested again. The reply rebuilds the speak
        // queue through the active-user handler.
        subscriptionOfReconnect = getLPSDKContext().getReLoginPublishSubject()
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        requestActiveUsers();
                    }
                });
    }

    /**
     * The subjects are completed first so downstream subscribers receive onComplete, and only then
     * are upstream streams disposed. publishSubjectOfMediaPublish is used without a null check, so
     * this relies on start() having run.
     */
    private void unSubscribeObservers() {
        if (null != publishSubjectOfActiveUser) {
            publishSubjectOfActiveUser.onComplete();
        }
        if (null != publishSubjectSpeakApply) {
            publishSubjectSpeakApply.onComplete();
        }
        if (null != publishSubjectOfSpeakApplyRes) {
            publishSubjectOfSpeakApplyRes.onComplete();
        }
        if (null != publishSubjectOfMicrollApplyRes) {
            publishSubjectOfMicrollApplyRes.onComplete();
        }
        if (null != publishSubjectOfMicrollOrderUpdate) {
            publishSubjectOfMicrollOrderUpdate.onComplete();
        }
        if (null != publishSubjectOfMicrollPick) {
            publishSubjectOfMicrollPick.onComplete();
        }
        if (null != publishSubjectOfMicRollType) {
            publishSubjectOfMicRollType.onComplete();
        }
        if (null != publishSubjectOfMicrollPickNotice) {
            publishSubjectOfMicrollPickNotice.onComplete();
        }
        publishSubjectOfMediaPublish.onComplete();
        LPRxUtils.unSubscribe(subScriptionMicrollPickNotice);
        LPRxUtils.unSubscribe(subscriptionOfApplyCountDown);
        LPRxUtils.unSubscribe(subscriptionOfActiveUser);
        LPRxUtils.unSubscribe(mediaPublishSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserOut);
        LPRxUtils.unSubscribe(mediaRepublishSubscription);
        LPRxUtils.unSubscribe(subscriptionOfReconnect);
        LPRxUtils.unSubscribe(subscriptionOfSpeakApply);
        LPRxUtils.unSubscribe(subscriptionOfSpeakApplyRes);
        LPRxUtils.unSubscribe(subscriptionOfPresenterChange);
        LPRxUtils.unSubscribe(subscriptionOfMicrollApplyRes);
        LPRxUtils.unSubscribe(subscriptionOfMicrollOderUpdate);
        LPRxUtils.unSubscribe(subscriptionOfMicrollPick);
    }

    /**
     * Appends the model directly, with no duplicate check and no player call. The next active-user
     * list clears it like any other entry.
     */
    public void addFastVideoUser(LPResRoomActiveUserModel model) {
        speakQueueList.add(model);
    }

    @Override
    public void start() {
        player = getLPSDKContext().getAVManager().getPlayer();
        subscribeObservers();
    }

    @Override
    public void destroy() {
        unSubscribeObservers();
        speakQueueList.clear();
        player = null;
    }

    @Override
    public void agreeSpeakApply(String id) {
        for (LPUserModel sam : applyList) {
            if (sam.getUserId().equals(id)) {
                getLPSDKContext().getRoomServer().responseStuSpeakApply(sam, true);
                return;
            }
        }
    }

    @Override
    public void disagreeSpeakApply(String id) {
        for (LPUserModel sam : applyList) {
            if (sam.getUserId().equals(id)) {
                getLPSDKContext().getRoomServer().responseStuSpeakApply(sam, false);
                return;
            }
        }
    }

    @Override
    public List<IUserModel> getApplyList() {
        List<IUserModel> baseppyList = new ArrayList<>(applyList);
        return baseppyList;
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return publishSubjectOfActiveUser.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaChange() {
        if (null == publishSubjectMediaChange) {
            publishSubjectMediaChange = PublishSubject.<IMediaModel>create();
        }
        return publishSubjectMediaChange;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaClose() {
        if (null == publishSubjectMediaClose) {
            publishSubjectMediaClose = PublishSubject.<IMediaModel>create();
        }
        return publishSubjectMediaClose;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfMediaControl() {
        if (getLPSDKContext().getAVManager().getRecorder() == null) {
            return Observable.empty();
        }
        return getLPSDKContext().getMediaVM().getMediaControlModelPublishSubject()
                .map(new Function<LPResRoomMediaControlModel, IMediaControlModel>() {
                    @Override
                    public IMediaControlModel apply(LPResRoomMediaControlModel mediaControlModel) {
                        return mediaControlModel;
                    }
                });
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaNew() {
        if (null == publishSubjectMediaNew) {
            publishSubjectMediaNew = PublishSubject.<IMediaModel>create();
        }
        return publishSubjectMediaNew;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return publishSubjectOfMediaPublish;
    }

    @Override
    public Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApply() {
        if (null == publishSubjectOfMicrollApplyRes) {
            publishSubjectOfMicrollApplyRes = PublishSubject.<LPResRoomMicrollApplyModel>create();
        }
        return publishSubjectOfMicrollApplyRes;
    }

    @Override
    public Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate() {
        if (null == publishSubjectOfMicrollOrderUpdate) {
            publishSubjectOfMicrollOrderUpdate = PublishSubject.<LPResRoomMicrollOrderUpdate>create();
        }
        return publishSubjectOfMicrollOrderUpdate;
    }

    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick() {
        if (null == publishSubjectOfMicrollPick) {
            publishSubjectOfMicrollPick = PublishSubject.<LPResRoomMicrollPickModel>create();
        }
        return publishSubjectOfMicrollPick;
    }

    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice() {
        if (null == publishSubjectOfMicrollPickNotice) {
            publishSubjectOfMicrollPickNotice = PublishSubject.<LPResRoomMicrollPickModel>create();
        }
        return publishSubjectOfMicrollPickNotice;
    }

    @Override
    public Observable<LPMicrollActiveUserModel> getObservableOfMicrollType() {
        return publishSubjectOfMicRollType.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> getObservableOfPresenterChange() {
        return subjectObjectOfPresenter.newObservableOfParameterChanged();
    }

    @Override
    public Observable<IMediaModel> getObservableOfSpeakApply() {
        if (null == publishSubjectSpeakApply) {
            publishSubjectSpeakApply = PublishSubject.<IMediaModel>create();
        }
        return publishSubjectSpeakApply;
    }

    @Override
    public Observable<IMediaControlModel> getObservableOfSpeakResponse() {
        if (null == publishSubjectOfSpeakApplyRes) {
            publishSubjectOfSpeakApplyRes = PublishSubject.<IMediaControlModel>create();
        }
        return publishSubjectOfSpeakApplyRes;
    }

    @Override
    public String getPresenter() {
        return subjectObjectOfPresenter.getParameter();
    }

    @Override
    public List<IMediaModel> getSpeakQueueList() {
        List<IMediaModel> baseSpeakQueueList = new ArrayList<>(speakQueueList);
        return baseSpeakQueueList;
    }

    @Override
    public void requestActiveUsers() {
        getLPSDKContext().getRoomServer().requestUserActive();
    }

    @Override
    public void requestMicrollApply(int microllType) {
        getLPSDKContext().getRoomServer().requestStuMicrollApply(getLPSDKContext().getCurrentUser(), microllType);
    }

    @Override
    public void requestMicrollApplyCancel() {
        getLPSDKContext().getRoomServer().requestStuMicrollApplyCancel(getLPSDKContext().getCurrentUser());
    }

    @Override
    public void requestMicrollPick(int microllId, int pickCount) {
        getLPSDKContext().getRoomServer().requestStuMicrollPick(getLPSDKContext().getCurrentUser(), microllId, pickCount);
    }

    @Override
    public void closeOtherSpeak(String userId) {
        LPResRoomMediaControlModel lpMediaControlModel = new LPResRoomMediaControlModel();
        LPUserModel userModel = getUserFromSpeakQueue(userId);
        if (null == userModel) {
            return;
        }
        lpMediaControlModel.user = (userModel.getUser());
        lpMediaControlModel.audio_on = (false);
        lpMediaControlModel.video_on = (false);
        lpMediaControlModel.speak_state = (1);
        getLPSDKContext().getRoomServer().requestMediaRemoteControlTrigger(lpMediaControlModel);
    }

    @Override
    public void requestSpeakApply(final OnSpeakApplyCountDownListener countDownListener) {
        if (!getLPSDKContext().getGlobalVM().getForbidRaiseHandStatus()) {
            getLPSDKContext().getRoomServer().requestStuSpeakApply(getLPSDKContext().getCurrentUser());
            final int timeOut = getLPSDKContext().getPartnerConfig().getRaiseHandTimeout();
            subscriptionOfApplyCountDown = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS)
                    .take(timeOut * 10)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long integer) {
                                if (null != countDownListener) {
                                    countDownListener.onTimeCountDown(integer.intValue() * 100, (timeOut * 1000));
                                }
                            }
                    }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }, new io.reactivex.functions.Action() {
                                @Override
                                public void run() throws Exception {
                                    cancelSpeakApply();
                                    if (null != countDownListener) {
                                        countDownListener.onTimeOut();
                                    }
                                }
                            });
        } else {
            if (null != countDownListener) {
                countDownListener.onTimeOut();
            }
            getLPSDKContext().getRoomListener().onError(new LPError(-22L));
        }
    }

    @Override
    public void cancelSpeakApply() {
        LPRxUtils.unSubscribe(subscriptionOfApplyCountDown);
        getLPSDKContext().getRoomServer().responseStuSpeakApply(getLPSDKContext().getCurrentUser(), false);
    }

}
