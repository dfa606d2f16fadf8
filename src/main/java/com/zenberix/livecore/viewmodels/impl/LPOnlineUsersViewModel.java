/*
 * Keeps the list of online users in the room, apart from the teacher and the current user, and
 * offers it as one ordered, indexed list. Pages of users from the room server, assistants active
 * in the speak queue, and join and leave events from the global view model are all handed to
 * LPUserHandler. A clear-cache event also goes to the handler. The handler is given
 * psOnlineUserList at construction. getObservableOfOnlineUser throttles that subject and copies
 * the handler's student and assistant lists into the two arrays that getUserCount and getUser
 * read. Those arrays therefore change only while something subscribes to
 * getObservableOfOnlineUser.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPOnlineUsersViewModel extends LPBaseViewModel implements OnlineUserVM {

    /**
     * Page size passed to requestUserMore on each loadMoreUser call.
     */
    private static int SIZE_PER_PAGE = 30; //一次获取的人数

    /**
     * Owns the live student and assistant lists; every join, leave and clear below goes through
     * it.
     */
    private LPUserHandler mUserHandler;

    private Disposable userMoreSubscription;
    private Disposable userMoreFakeSubscription;
    private Disposable userInAndOutSubscription;
    private Disposable mockClearCacheSubscription;
    private Disposable userHandlerSubscription;

    /**
     * Every list change is published here. An empty list means an empty user page arrived, or is
     * the two-second fallback sent by loadMoreUser.
     */
    private PublishSubject<List<IUserModel>> psOnlineUserList = PublishSubject.create();

    /**
     * Snapshots of the handler's lists, replaced only in getObservableOfOnlineUser; they stay
     * empty until the first throttled emission reaches a subscriber.
     */
    private LPUserModel[] studentArray = new LPUserModel[0];
    private LPUserModel[] assistantArray = new LPUserModel[0];

    public LPOnlineUsersViewModel(LPSDKContext lpApplicationImpl, LPGlobalViewModel globalViewModel, SpeakQueueVM speakQueueVM) {
        super(lpApplicationImpl);

        // Built before any subscription below, since each of them calls into the handler.
        mUserHandler =
            new LPUserHandler(lpApplicationImpl.getCurrentUser(), lpApplicationImpl.getTeacherUser(),
                psOnlineUserList);

        //普通用户的在线人员列表
        userMoreSubscription =
            getLPSDKContext().getRoomServer().getObservableOfUserMore().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<LPResRoomUserMoreModel, ObservableSource<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel>>() {
                    @Override
                    public ObservableSource<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel> apply(
                        LPResRoomUserMoreModel lpResRoomUserMoreModel)
                        throws Exception {
                        //列表为空时也通知一次
                        if (lpResRoomUserMoreModel.userList.size() == 0) {
                            // fromIterable emits nothing for an empty page, so an empty list is
                            // pushed here to still notify subscribers once.
                            psOnlineUserList.onNext(new ArrayList<IUserModel>());
                        }
                        // Flattening the page lets the filter and defaults below handle one user
                        // at a time.
                        return Observable.fromIterable(lpResRoomUserMoreModel.userList);
                    }
                })
                .filter(new Predicate<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel>() {
                    // Drops offline users and the current user; the current user is counted
                    // separately from getCurrentUser in getUserCount and getUser.
                    @Override
                    public boolean test(
                        LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel lpResRoomUserMoreDetailModel)
                        throws Exception {
                        //剔除自己
                        boolean isSelf =
                            getLPSDKContext().getCurrentUser()
                                .getUserId()
                                .equals(lpResRoomUserMoreDetailModel.getUserId());
                        //只过滤出在线用户
                        return lpResRoomUserMoreDetailModel.status == LPConstants.LPUserState.Online &&
                            !isSelf;
                    }
                })
                .doOnNext(
                    new Consumer<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel>() {
                        @Override
                        public void accept(
                            LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel lpResRoomUserMoreDetailModel)
                            throws Exception {
                            // Fills a missing type with Visitor and a missing end type with
                            // PC_HTML, so the handler never receives nulls for these fields.
                            if (lpResRoomUserMoreDetailModel.type == null) {
                                lpResRoomUserMoreDetailModel.type = LPConstants.LPUserType.Visitor;
                            }
                            if (lpResRoomUserMoreDetailModel.endType == null) {
                                lpResRoomUserMoreDetailModel.endType = LPConstants.LPEndType.PC_HTML;
                            }
                        }
                    })
                .subscribe(new Consumer<LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel>() {
                    @Override
                    public void accept(
                        LPResRoomUserMoreModel.LPResRoomUserMoreDetailModel lpResRoomUserMoreDetailModel)
                        throws Exception {
                        // Each online, non-self user from a page is handed to the handler as a
                        // join.
                        mUserHandler.sendMsgUserIn(lpResRoomUserMoreDetailModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(
                        Throwable throwable)
                        throws Exception {
                        // Only prints the error; by RxJava rules this subscription receives no
                        // more pages after an error.
                        throwable.printStackTrace();
                    }
                });

        //连麦中的助教加入在线列表
        if (speakQueueVM != null) {
            // Runs only when a speak queue is supplied; each list of active media is flattened
            // into its users, and only assistants are kept.
            userHandlerSubscription = speakQueueVM.getObservableOfActiveUsers()
                .flatMap(new Function<List<IMediaModel>, ObservableSource<IMediaModel>>() {
                    @Override
                    public ObservableSource<IMediaModel> apply(List<IMediaModel> iMediaModels) throws Exception {
                        return Observable.fromIterable(iMediaModels);
                    }
                })
                .map(new Function<IMediaModel, IUserModel>() {
                    @Override
                    public IUserModel apply(IMediaModel iMediaModel) {
                        return iMediaModel.getUser();
                    }
                })
                .filter(new Predicate<IUserModel>() {
                    @Override
                    public boolean test(IUserModel iMediaModel) throws Exception {
                        return iMediaModel.getType() == LPConstants.LPUserType.Assistant;
                    }
                })
                .subscribe(new Consumer<IUserModel>() {
                    @Override
                    public void accept(IUserModel user) {
                        // The cast means the media user must be an LPUserModel, or a
                        // ClassCastException is thrown here.
                        mUserHandler.sendMsgUserIn((LPUserModel) user);
                    }
                });
        }

        //人员进出
        userInAndOutSubscription = Observable.merge(globalViewModel.getPublishSubjectUserIn(),
            globalViewModel.getPublishSubjectUserOut())
            .buffer(1000, TimeUnit.MILLISECONDS)
            .filter(new Predicate<List<LPResRoomModel>>() {
                // Join and leave events are gathered in one-second buffers; this drops the empty
                // buffers from quiet seconds.
                @Override
                public boolean test(List<LPResRoomModel> models) throws Exception {
                    return models != null && models.size() > 0;
                }
            })
            .subscribeWith(new LPErrorPrintSubscriber<List<LPResRoomModel>>() {
                @Override
                public void call(List<LPResRoomModel> objects) {
                    // Each buffer is sorted by LPResRoomModel's ordering before it is applied, so
                    // events from one second are replayed in that order.
                    Collections.sort(objects);
                    for (LPResRoomModel model : objects) {
                        if (model instanceof LPResRoomUserInModel) {
                            LPResRoomUserInModel thisModel = (LPResRoomUserInModel) model;
                            // A joining teacher is stored in the context and in the handler, and
                            // caton reporting starts, before the same user is also passed on as an
                            // ordinary join.
                            if (thisModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
                                getLPSDKContext().setTeacherUser((LPUserModel) thisModel.getUser());
                                getLPSDKContext().getMediaVM().startCatonReport();
                                mUserHandler.setTeacherUser((LPUserModel) thisModel.getUser());
                            }
                            mUserHandler.sendMsgUserIn(thisModel.user);
                        } else {
                            // A leave event carries only a user id, so the handler gets a bare
                            // model that holds just that id.
                            LPUserModel mockUser = new LPUserModel();
                            mockUser.userId = model.userId;

                            // When the leaving id matches the current teacher, a block event is
                            // raised and the teacher is cleared, so getUserCount and getUser stop
                            // counting the teacher.
                            if (getLPSDKContext().getTeacherUser() != null && mockUser.userId.equals(getLPSDKContext().getTeacherUser().getUserId())) {
                                getLPSDKContext().getMediaVM().onNewBlockEvent();
                                getLPSDKContext().setTeacherUser(null);
                            }
                            mUserHandler.sendMsgUserOut(mockUser);
                        }
                    }
                }
            });

        // Clear-cache events are handled on the Android main thread and reset the handler's state.
        mockClearCacheSubscription = globalViewModel.getPublishSubjectMockClearCache()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(new LPErrorPrintSubscriber<LPMockClearCacheModel>() {
                @Override
                public void call(LPMockClearCacheModel lpMockMsgModel) {
                    mUserHandler.sendMsgClearCache();
                }
            });

        // The first page is requested during construction.
        loadMoreUser();
    }

    @Override
    public void destroy() {
        // Completing the subject ends the streams from getObservableOfOnlineUser before the input
        // subscriptions are disposed.
        mUserHandler.destroy();
        psOnlineUserList.onComplete();
        LPRxUtils.unSubscribe(userMoreSubscription);
        LPRxUtils.unSubscribe(userInAndOutSubscription);
        LPRxUtils.unSubscribe(mockClearCacheSubscription);
        LPRxUtils.unSubscribe(userHandlerSubscription);
    }

    @Override
    public io.reactivex.Flowable<List<IUserModel>> getObservableOfOnlineUser() {
        // BUFFER keeps every list while a subscriber lags; throttleLast passes only the last list
        // of each one-second window. The doOnNext ignores the emitted list and copies the
        // handler's current lists into fresh arrays, so index lookups read a snapshot that the
        // handler cannot change during a lookup.
        return psOnlineUserList.toFlowable(io.reactivex.BackpressureStrategy.BUFFER)
            .throttleLast(1000, TimeUnit.MILLISECONDS)
            .doOnNext(new Consumer<List<IUserModel>>() {
                @Override
                public void accept(List<IUserModel> models) {
                    LPUserModel[] students =
                        new LPUserModel[mUserHandler.getStudentList().size()];
                    System.arraycopy(mUserHandler.getStudentList().toArray(), 0, students, 0, mUserHandler.getStudentList().size());
                    studentArray = students;

                    LPUserModel[] assistants =
                        new LPUserModel[mUserHandler.getAssistantList().size()];
                    System.arraycopy(mUserHandler.getAssistantList().toArray(), 0, assistants, 0, mUserHandler.getAssistantList().size());
                    assistantArray = assistants;
                }
            });
    }

    /**
     * The reply arrives through getObservableOfUserMore in the constructor. The timer pushes an
     * empty list after two seconds whether or not a reply came, and each call replaces the stored
     * timer disposable.
     */
    @Override
    public void loadMoreUser() {
        // 请求普通用户列表, 响应结果将会通过 userMore 事件获得
        getLPSDKContext().getRoomServer().requestUserMore(SIZE_PER_PAGE);
        //2秒后触发一次空的在线用户列表
        userMoreFakeSubscription =
            Observable.timer(2, TimeUnit.SECONDS).subscribeWith(new LPErrorPrintSubscriber<Long>() {
                @Override
                public void call(Long aLong) {
                    psOnlineUserList.onNext(new ArrayList<IUserModel>());
                }
            });
    }

    @Override
    public int getUserCount() {
        // The teacher counts only when present and the current user is not the teacher; the
        // current user counts when online. Example: teacher present, current user an online
        // student, 2 assistants and 5 students gives 1 + 1 + 2 + 5 = 9.
        int count = 0;
        // 老师
        if (getLPSDKContext().getTeacherUser() != null &&
            getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            count++;
        }
        // 自己
        if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
            count++;
        }
        // 助教、学生
        count =
            count + studentArray.length + assistantArray.length;
        return count;
    }

    @Override
    public int getStudyingCount() {
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
            getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant) {
            return getLPSDKContext().getRoomLoginModel().userCount;
        } else {
            return getLPSDKContext().getRoomLoginModel().accumulativeUserCount;
        }
    }

    @Override
    public IUserModel getUser(int index) {
        // Indexes at or past getUserCount return null; any other index is mapped into the order
        // described below.
        if (index >= getUserCount()) {
            return null;
        }

        int assistantLength = assistantArray.length;
        int teacherOnlineCount = 0;
        boolean isSelfOnline = false;
        // 老师
        if (getLPSDKContext().getTeacherUser() != null) {
            // Used only together with the check that the current user is not the teacher, which
            // matches the teacher term in getUserCount.
            teacherOnlineCount = 1;
        }
        // 自己
        if (getLPSDKContext().getCurrentUser().status == LPConstants.LPUserState.Online) {
            isSelfOnline = true;
        }

        // 顺序：老师（自己不是老师时）> 助教 > 自己（在线时）> 学生

        if (teacherOnlineCount != 0 && getLPSDKContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            //老师是第0个
            if (index == 0) {
                return getLPSDKContext().getTeacherUser();
                //在助教区域 (index - 1)是为了计算的时候剔除老师
            } else if ((index - 1) < assistantLength) {
                return assistantArray[index - 1];
                //自己在第一位，并且在学生区域
            } else if ((index - 1 - assistantLength == 0) && isSelfOnline) {
                return getLPSDKContext().getCurrentUser();
            } else if ((index - 1 - assistantLength == 0) && isSelfOnline) {
                return studentArray[0];
            } else if (isSelfOnline) { //自己排在第一个了,所以后面全部向下偏移
                // Example with 2 assistants and an online current user: indexes 1 and 2 are
                // assistants, 3 is the current user, and index 8 reads studentArray[8 - 1 - 2 - 1]
                // = studentArray[4].
                return studentArray[index - 1 - assistantLength - 1];
            } else {
                return studentArray[index - 1 - assistantLength];
            }
        } else {
            // This branch has no teacher slot. Example with 1 assistant and the current user
            // offline: index 0 is the assistant and index 1 reads studentArray[0].
            if (index < assistantLength) {
                return assistantArray[index];
                //自己在第一位，并且在学生区域
            } else if ((index - assistantLength == 0) && isSelfOnline) {
                return getLPSDKContext().getCurrentUser();
                //自己不在线，学生区域第一位就是第一个学生
            } else if ((index - assistantLength == 0) && !isSelfOnline) {
                return studentArray[0];
            } else if (isSelfOnline) { //自己排在第一个了,所以后面全部向下偏移
                return studentArray[index - assistantLength - 1];
            } else { //自己不在线，不做偏移
                return studentArray[index - assistantLength];
            }
        }
    }

    @Override
    public IUserModel getUserById(String userId) {
        // Checks the teacher, then the handler's live assistant and student lists rather than the
        // snapshots, so users not yet copied into the arrays are still found; returns null when no
        // id matches.
        if (getLPSDKContext().getTeacherUser() != null
            && getLPSDKContext().getTeacherUser().getUserId().equals(userId)) {
            return getLPSDKContext().getTeacherUser();
        }

        for (LPUserModel user : mUserHandler.getAssistantList()) {
            if (user.getUserId().equals(userId)) {
                return user;
            }
        }

        for (LPUserModel user : mUserHandler.getStudentList()) {
            if (user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }
}
