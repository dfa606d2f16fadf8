/*
 * Keeps the video meeting's tiles (one per user) and decides which tiles each page of the meeting
 * view shows. subscribe() installs user-list callbacks on SessionImpl. Those callbacks fill,
 * update and remove entries in meetingList, re-sort it, and tell the view which pages changed.
 * selfItem is the local user's recorder tile, and many methods force-unwrap it, so they assume
 * addUsers has already found the local user. subscribe() also assigns onMeetingItemCallback, which
 * addUsers and the ADD branch need, so it must run before any user data arrives.
 */
package com.zenberix.live.videomeeting.videopager

import android.view.ViewGroup
import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.PlayerMeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.RecorderMeetingItem
import com.zenberix.live.infs.log.ZenbeRixLog
import com.zenberix.live.infs.net.lightning.model.DataAction
import com.zenberix.live.videomeeting.callback.protectedcallback.OnMeetingItemCallback
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.utils.LPJsonUtil

/**
 * The presenter behind GlobalViewContract.View; it casts session to SessionImpl wherever it needs
 * the recorder, player, permissions or callbacks, so only a SessionImpl works here.
 */
internal class GlobalViewPresenter(private var view: GlobalViewContract.View, val session: Session) : GlobalViewContract.Presenter {
    private val TAG = GlobalViewPresenter::class.java.simpleName

    /**
     * Handed to every tile created here; reading it before subscribe() assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onMeetingItemCallback: OnMeetingItemCallback

    /**
     * The order is set by sortMeetingList, and getPositionList pages it nine tiles per page.
     */
    override val meetingList = mutableListOf<MeetingItem>()

    /**
     * Set only by addUsers, when a user's number matches session.mySelfModel.number; it stays null
     * if no listed user matches.
     */
    override var selfItem: RecorderMeetingItem? = null
        private set

    // 是否显示小窗口，双人会议时可以切换视频
    var selfViewIsSmallWindow = true
        /**
         * Flipped by switchVideo and read by the two-person branch of getPositionList.
         */
        private set

    /**
     * Appends without checking for existing numbers, so a second call with the same users adds
     * duplicate tiles. The local user gets a RecorderMeetingItem with audio on and video on only
     * in a video session; every other user gets a PlayerMeetingItem.
     */
    fun addUsers(userList: MutableList<SessionUserModel>) {
        for (i in 0 until userList.size) {
            if (userList[i].number == session.mySelfModel.number) {
                selfItem = RecorderMeetingItem(view.getContext(), (session as SessionImpl).getRecorder()!!, onMeetingItemCallback).apply {
                    userModel = userList[i]
                    userModel.audioOn = true
                    userModel.videoOn = session.sessionType == Session.SessionType.VideoSession.type
                }

                meetingList.add(selfItem!!)
            } else {
                meetingList.add(PlayerMeetingItem(view.getContext(), (session as SessionImpl).getPlayer(), onMeetingItemCallback).apply {
                    userModel = userList[i]
                })
            }
        }
    }

    /**
     * Returns the first tile whose number differs from the local user's, whatever its role. It
     * returns null when the list holds only the local tile or is empty, and it throws if selfItem
     * is still null.
     */
    fun getSpeakerItem(): PlayerMeetingItem? {
        for (i in 0 until meetingList.size) {
            if (selfItem!!.userModel.number != meetingList[i].userModel.number) {
                return meetingList[i] as PlayerMeetingItem
            }
        }
        return null
    }

    /**
     * Marks the local user online in both the list entry and selfItem. Video follows the
     * camera-permission check, but only in a video session. A missing permission callback yields
     * false. The result is then stored on the session and the state callback is fired.
     */
    fun notifyAndUploadSelfData(sessionType: Int) {
        var i = 0
        meetingList.forEach {
            if (it.userModel.number == selfItem?.userModel?.number) {
                meetingList[i].userModel.apply {
                    status = UserState.Online.type
                    videoOn = if (sessionType == Session.SessionType.VideoSession.type) {
                        (session as SessionImpl).onPermissionCallback?.invoke()?.checkCameraPermission() ?: false
                    } else false
                }
            }

            ++i
        }

        selfItem!!.userModel.apply {
            status = UserState.Online.type
            videoOn = if (sessionType == Session.SessionType.VideoSession.type) {
                (session as SessionImpl).onPermissionCallback?.invoke()?.checkCameraPermission() ?: false
            } else false
            // Audio follows the microphone check in every session type, unlike video.
            audioOn = (session as SessionImpl).onPermissionCallback?.invoke()?.checkMicPermission() ?: false
        }
        (session as SessionImpl).setMySelfModel(selfItem!!.userModel)

        (session as SessionImpl).myStateCallback?.invoke(selfItem!!.userModel.status)
    }

    /**
     * Also sets the flag on every RecorderMeetingItem in the list (normally the same object as
     * selfItem), then pushes the state to the stream.
     */
    fun notifyOpenAudio() {
        selfItem?.userModel?.audioOn = true

        meetingList.forEach {
            (it as? RecorderMeetingItem)?.userModel?.audioOn = true
        }

        selfItem?.syncStream()
    }

    fun notifyOpenCamera() {
        selfItem?.userModel?.videoOn = true

        meetingList.forEach {
            (it as? RecorderMeetingItem)?.userModel?.videoOn = true
        }

        // The local render view is created before syncStream runs, so the stream has a view once
        // video is on.
        selfItem?.createView()

        selfItem?.syncStream()
    }

    /**
     * First a stable sort by numeric status, then a split into buckets that keep that order.
     * Speakers always come first. If the local user's video is on, the order is self, online users
     * with video, other online users, then the rest. If it is off, online video users come before
     * self. A local user with the speaker role goes into the speakers bucket instead.
     */
    private fun sortMeetingList() {
        if (meetingList.size > 1) {
            meetingList.sortBy { it.userModel.status }
        }

        // speakers doubles as the result list, so every other bucket is appended after the
        // speakers.
        val speakers = mutableListOf<MeetingItem>()
        val mineSpeaker = mutableListOf<MeetingItem>()
        val videoSpeakers = mutableListOf<MeetingItem>()
        val speakerOn = mutableListOf<MeetingItem>()
        val attendees = mutableListOf<MeetingItem>()

        meetingList.forEach {
            // 自己排第一并且区分是不是主讲 置于麦上用户顶端
            if (it.userModel.number == session.mySelfModel.number) {
               if (session.mySelfModel.userRole == UserRole.Speaker.type) {
                   speakers.add(it)
               } else mineSpeaker.add(it)
            } else {
                when {
                    it.userModel.userRole == UserRole.Speaker.type -> speakers.add(it)
                    it.userModel.videoOn && it.userModel.status == UserState.Online.type -> videoSpeakers.add(it)
                    it.userModel.status == UserState.Online.type -> speakerOn.add(it)
                    else -> attendees.add(it)
                }
            }
        }

        meetingList.clear()
        // 如果自己视频打开 自己的位置排在视频上线的前面
        if (session.mySelfModel.videoOn) {
            speakers.addAll(mineSpeaker)
            speakers.addAll(videoSpeakers)
            speakers.addAll(speakerOn)
            speakers.addAll(attendees)
        } else {
            speakers.addAll(videoSpeakers)
            speakers.addAll(mineSpeaker)
            speakers.addAll(speakerOn)
            speakers.addAll(attendees)
        }

        meetingList.addAll(speakers)
    }

    /**
     * Releases each tile before dropping it; the callbacks installed by subscribe() stay in place.
     */
    private fun unSubscribe() {
        val size = meetingList.size
        for (i in 0 until size) {
            meetingList[i].release()
        }

        meetingList.clear()
    }

    /**
     * Returns the tiles for one page; an empty list gives an empty page.
     */
    override fun getPositionList(position: Int): List<MeetingItem> {
        val retList = mutableListOf<MeetingItem>()

        if (meetingList.size == 0) return retList

        // With exactly two users, a single tile is returned: the one to show full size.
        if (meetingList.size == 2) {
            // 双人会议时根据自己的状态决定显示哪一方的大界面
            if (selfItem!!.userModel.status == UserState.Waiting.type) {
                if (selfItem!!.userModel.userRole == UserRole.Speaker.type) {
                    if (selfItem!!.userModel.videoOn) {
                        // 自己是主讲开了视频
                        for (i  in 0..1) {
                            if (selfItem!!.userModel.number == meetingList[i].userModel.number) {
                                retList.add(meetingList[i])
                            }
                        }
                    } else {
                        // 自己是主讲但是没开视频 加载对方的大界面
                        for (i  in 0..1) {
                            if (selfItem!!.userModel.number != meetingList[i].userModel.number) {
                                retList.add(meetingList[i])
                            }
                        }
                    }
                } else {
                    if (session.sessionType == Session.SessionType.VideoSession.type) {
                        // 视频会议时 显示自己的大界面
                        for (i  in 0..1) {
                            if (selfItem!!.userModel.number == meetingList[i].userModel.number) {
                                retList.add(meetingList[i])
                            }
                        }
                    } else {
                        // 自己是观众 加载对方的大界面
                        for (i  in 0..1) {
                            if (selfItem!!.userModel.number != meetingList[i].userModel.number) {
                                retList.add(meetingList[i])
                            }
                        }
                    }
                }
            } else {
                // Once past waiting, the big tile is the other user's when the local view is the
                // small window, and the local user's own tile otherwise.
                for (i in 0..1) {
                    if (selfViewIsSmallWindow) {
                        if (selfItem!!.userModel.number != meetingList[i].userModel.number) {
                            retList.add(meetingList[i])
                        }
                    } else {
                        if (selfItem!!.userModel.number == meetingList[i].userModel.number) {
                            retList.add(meetingList[i])
                        }
                    }
                }
            }
        } else {
            // A waiting participant with three or more users sees only the inviter's tile. If the
            // inviter is absent, they see the first speaker. With no inviter at all, they see
            // every speaker, since that loop has no break.
            if (session.userRole == UserRole.Participant.type && selfItem!!.userModel.status == UserState.Waiting.type) {
                // 被邀请时只显示邀请人的界面
                if ((session as SessionImpl).getInviteUserNumber() != null) {
                    for (i in 0 until meetingList.size) {
                        if (meetingList[i].userModel.number == (session as SessionImpl).getInviteUserNumber()) {
                            retList.add(meetingList[i])
                        }
                    }

                    // 如果没获取到邀请人的界面，就显示主讲的界面
                    if (retList.size == 0) {
                        for (i in 0 until meetingList.size) {
                            if (meetingList[i].userModel.userRole == UserRole.Speaker.type) {
                                retList.add(meetingList[i])
                                break
                            }
                        }
                    }
                } else {
                    // 没有邀请人时显示主讲的界面
                    for (i in 0 until meetingList.size) {
                        if (meetingList[i].userModel.userRole == UserRole.Speaker.type) {
                            retList.add(meetingList[i])
                        }
                    }
                }
            } else {
                // Page position covers indices position*9 to position*9+8. For example, with 20
                // tiles, position 2 yields indices 18 and 19.
                for (i in 0..8) {
                    val index = position * 9 + i
                    if (index < meetingList.size) {
                        retList.add(meetingList[index])
                    }
                }
            }
        }

        return retList
    }

    fun destroy() {
        unSubscribe()
    }

    fun subscribe() {
        (session as SessionImpl).globalViewUserListCallback = {
            ZenbeRixLog.i(TAG, "globalViewUserListCallback ${it.size}")
            addUsers(it.toMutableList())

            sortMeetingList()

            view.initSessionMembers()

            if (session.userRole == UserRole.Speaker.type) {
                // A speaker refreshes every page; anyone else only gets page 0 reported as
                // inserted.
                view.notifyDataSetChange()
            } else {
                view.notifyItemInserted(0)
            }
        }

        (session as SessionImpl).userListChangeCallback = { userModel: SessionUserModel, dataAction: DataAction ->
            ZenbeRixLog.i(TAG, "userModel = ${LPJsonUtil.toJson(userModel)} dataAction = $dataAction")
            when (dataAction) {
                DataAction.ADD -> {
                    // ADD is ignored when a tile with the same number already exists.
                    if (meetingList.firstOrNull { it.userModel.number == userModel.number } == null) {
                        meetingList.apply {
                            val item = PlayerMeetingItem(view.getContext(), (session as SessionImpl).getPlayer(), onMeetingItemCallback)
                            item.userModel = userModel
                            add(item)
                        }
                    }
                }
                DataAction.MODIFY -> {
                    // MODIFY swaps in the new model object on the matching tile and ignores
                    // unknown numbers.
                    meetingList.firstOrNull { it.userModel.number == userModel.number }?.apply {
                        this.userModel = userModel
                    }
                }
                DataAction.REMOVE -> {
                    val index = meetingList.indexOfFirst { it.userModel.number == userModel.number }
                    if (index >=0) {
                        // The tile is released before it leaves the list.
                        meetingList[index].release()
                        meetingList.removeAt(index)
                    }

                    // When the count drops to a multiple of nine, the page that just emptied is
                    // reported. For example, going from 10 to 9 tiles removes page 1.
                    if (meetingList.size % 9 == 0) {
                        view.notifyItemRemoved(meetingList.size / 9)
                    }
                }
            }

            sortMeetingList()

            if (session.mySelfModel.status == UserState.Online.type || session.userRole == UserRole.Speaker.type) {
                // This is the number of pages, rounded up: 19 tiles give 3 pages, 18 give 2 and 0
                // give none.
                val count = if (meetingList.size % 9 == 0) {
                    meetingList.size / 9
                } else {
                    meetingList.size / 9 + 1
                }

                for (i in 0 until count) {
                    view.notifyItemChanged(i)
                }
            }
        }

        // Every property is a getter, so tiles read the current session and list state on each
        // access instead of a snapshot.
        onMeetingItemCallback = object : OnMeetingItemCallback {
            override val sessionType: Int
                get() = session.sessionType
            override val mySelfUserModel: SessionUserModel
                get() = session.mySelfModel
            override val inviteUserNumber: String?
                get() = (session as SessionImpl).getInviteUserNumber()
            // Counts online users in session.userList, not in meetingList.
            override val onLineUserSize: Int
                get() = session.userList.count { it.status == UserState.Online.type }

            override val userListSize: Int
                get() = meetingList.size

            override fun fullRenderWindow(meetingItem: MeetingItem, fullWindow: Boolean) {
                view.fullRenderWindow(meetingItem, fullWindow)
            }

            override fun reInviteUser(userModel: SessionUserModel) {
                (session as SessionImpl).reInviteUser(userModel)
            }

            override fun toast(text: String) {
                (session as SessionImpl).meetingToastCallback?.invoke(text, true)
            }
        }
    }

    /**
     * Swaps the two tiles between their containers in a two-person meeting. Both views must be
     * attached to a ViewGroup parent at this point. The tile moved out of the MeetingVideoGridView
     * gets media-overlay Z order, so its surface draws above the grid's.
     */
    fun switchVideo() {
        if (meetingList.size == 2) {
            val viewGroupOne = meetingList[0].getView().parent as ViewGroup
            viewGroupOne.removeAllViews()

            val viewGroupTwo = meetingList[1].getView().parent as ViewGroup
            viewGroupTwo.removeAllViews()

            if (viewGroupOne is MeetingVideoGridView) {
                meetingList[1].getView().renderView.setZOrderMediaOverlay(false)
                viewGroupOne.addView(meetingList[1].getView())

                meetingList[0].getView().renderView.setZOrderMediaOverlay(true)
                viewGroupTwo.addView(meetingList[0].getView())
                view.notifySmallAvatar(meetingList[0])
                // The tiles are compared by userModel equality, so the local view counts as small
                // unless the local model is the one now in the grid.
                selfViewIsSmallWindow = selfItem?.userModel != meetingList[1].userModel
            } else {
                meetingList[1].getView().renderView.setZOrderMediaOverlay(true)
                viewGroupOne.addView(meetingList[1].getView())

                meetingList[0].getView().renderView.setZOrderMediaOverlay(false)
                viewGroupTwo.addView(meetingList[0].getView())
                view.notifySmallAvatar(meetingList[1])
                // In this branch the second tile is the one placed over the first container, so
                // the local view is small exactly when that tile is the local user's.
                selfViewIsSmallWindow = selfItem?.userModel == meetingList[1].userModel
            }
        }
    }
}
