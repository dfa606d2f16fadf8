/*
 * Keeps a room's online user list on one background thread and publishes a merged list after every
 * change. Callers post in, out and clear messages onto a blocking queue. The inner thread takes
 * them one at a time, updates the synchronized student and assistant sets, then builds the merged
 * list and emits it through the PublishSubject given to the constructor, so emissions happen on
 * that thread. The constructor starts the thread at once, and destroy interrupts it and empties
 * both sets.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

class LPUserHandler {

    /**
     * The deque is created without a capacity, so offer in the send methods does not wait.
     */
    private LinkedBlockingDeque<Message> mMessagesQueue = new LinkedBlockingDeque<>();

    /**
     * Holds students and visitors. After each notifyListChange it never contains currentUser.
     */
    private Set<LPUserModel> studentList = Collections.synchronizedSet(new HashSet<LPUserModel>());

    private Set<LPUserModel> assistantList = Collections.synchronizedSet(new HashSet<LPUserModel>());

    private LPUserModel currentUser;

    private LPUserModel teacherUser;

    private PublishSubject<List<IUserModel>> mOnlineUserList;

    private InnerThread mInnerThread;

    public LPUserHandler(LPUserModel currentUser, LPUserModel teacherUser, PublishSubject<List<IUserModel>> onlineUserList) {
        this.mOnlineUserList = onlineUserList;
        this.currentUser = currentUser;
        this.teacherUser = teacherUser;
        start();
    }

    /**
     * Order of the emitted list: the teacher (when set and the current user is not a teacher),
     * then assistants, then the current user (unless a teacher), then students. For a student
     * current user, one assistant and two other students, that gives teacher, assistant, self,
     * student, student.
     */
    private synchronized void notifyListChange() {
        List<IUserModel> mergeList = new ArrayList<>();
        if (teacherUser != null && currentUser.type != LPConstants.LPUserType.Teacher) {
            mergeList.add(teacherUser);
        }
        mergeList.addAll(assistantList);
        if (currentUser.type != LPConstants.LPUserType.Teacher) {
            mergeList.add(currentUser);
        }
        // Removing currentUser from the student set stops the current user from appearing twice,
        // since it may already have been added above.
        studentList.remove(currentUser);
        mergeList.addAll(studentList);
        mOnlineUserList.onNext(mergeList);
    }

    private void start() {
        // A thread that has already started is interrupted before a new one replaces it. The queue
        // is shared, so pending messages go to the new thread.
        if (mInnerThread != null && mInnerThread.getState() != Thread.State.NEW) {
            mInnerThread.interrupt();
        }
        mInnerThread = new InnerThread();
        mInnerThread.start();
    }

    public void destroy() {
        if (mInnerThread != null) {
            mInnerThread.interrupt();
        }
        studentList.clear();
        assistantList.clear();
    }

    public Set<LPUserModel> getAssistantList() {
        return assistantList;
    }

    public Set<LPUserModel> getStudentList() {
        return studentList;
    }

    public void sendMsgClearCache() {
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_CLEAR;
        mMessagesQueue.offer(message);
    }

    public void sendMsgUserIn(LPUserModel userModel) {
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_IN;
        message.userModel = userModel;
        mMessagesQueue.offer(message);
    }

    public void sendMsgUserOut(LPUserModel userModel) {
        Message message = new Message();
        message.what = InnerThread.WHAT_USER_OUT;
        message.userModel = userModel;
        mMessagesQueue.offer(message);
    }

    /**
     * The new teacher shows only at the next emission, since this call publishes nothing.
     */
    public void setTeacherUser(LPUserModel teacherUser) {
        this.teacherUser = teacherUser;
    }

    private class InnerThread extends Thread {

        static final int WHAT_USER_IN = 0x00;
        static final int WHAT_USER_OUT = 0x01;
        static final int WHAT_USER_CLEAR = 0x02;

        @Override
        public void run() {
            // An interrupt during take throws InterruptedException, which ends the loop. An
            // interrupt at any other point is caught by this check.
            while (!isInterrupted()) {
                try {
                    Message message = mMessagesQueue.take();
                    if (message == null) continue;
                    switch (message.what) {
                        case WHAT_USER_IN:
                            // Students and visitors go to the student set. Assistants go to the
                            // assistant set unless their user id equals the current user's. Other
                            // types change neither set but still trigger an emission.
                            if (message.userModel.getType() == LPConstants.LPUserType.Student
                                    || message.userModel.getType() == LPConstants.LPUserType.Visitor) {
                                studentList.add(message.userModel);
                            } else if (message.userModel.getType() == LPConstants.LPUserType.Assistant
                                    && !currentUser.getUserId().equals(message.userModel.getUserId())) {
                                assistantList.add(message.userModel);
                            }
                            break;
                        case WHAT_USER_OUT:
                            // Removal is tried on both sets because the message does not say which
                            // set holds the user. It depends on LPUserModel equality.
                            studentList.remove(message.userModel);
                            assistantList.remove(message.userModel);
                            break;
                        case WHAT_USER_CLEAR:
                            studentList.clear();
                            assistantList.clear();
                            break;
                    }
                    // Runs after every message, including ones that changed nothing.
                    notifyListChange();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private static final class Message {
        int what;
        LPUserModel userModel;
    }
}
