/*
 * Runs the meeting's video area: a horizontal ViewPager2 of video grid pages, a floating small
 * window, a full-screen render view and a strip of session members. initViews() must run before
 * load(), which creates the presenter and the pager adapter and then subscribes the presenter. The
 * presenter then drives the view through the contract methods. Each of the four list-change
 * methods updates the adapter and then decides whether the small window stays. The adapter, the
 * small window callback and onClickAnswer all read the same presenter, so they show one shared
 * meeting list.
 */
package com.zenberix.live.videomeeting.videopager

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2

import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.PlayerMeetingItem
import com.baijiahulian.live.ui.study.videopager.pager.RecorderMeetingItem
import com.zenberix.live.infs.av.view.PlayerView
import com.zenberix.live.videomeeting.base.BaseView
import com.zenberix.live.videomeeting.callback.protectedcallback.OnSmallWindowCallback
import com.zenberix.live.videomeeting.callback.protectedcallback.OnViewPagerCallback
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.sessionmember.SessionMemberView
import com.zenberix.live.videomeeting.smallwindow.SmallWindowView
import com.zenberix.video_meeting.R

internal class GlobalVideoView : BaseView, GlobalViewContract.View {

    /**
     * Stays null until load(), so before that the adapter reports no pages and the small window
     * callback falls back to null items and a size of 0.
     */
    private var presenter: GlobalViewPresenter? = null
    private lateinit var viewPager: ViewPager2
    private lateinit var smallWindowVideo: SmallWindowView
    private lateinit var videoPagerAdapter: VideoPagerAdapter
    private lateinit var fullRenderView: PlayerView
    /**
     * Has to be set through setOnViewPagerCallback before an online user taps a grid page, or the
     * lateinit access in onBindViewHolder throws.
     */
    private lateinit var onViewPagerCallback: OnViewPagerCallback
    private lateinit var sessionMembers: SessionMemberView
    private lateinit var sessionMembersText: TextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun getLayoutId(): Int {
        return R.layout.meeting_video_pager_view
    }

    override fun initViews() {
        viewPager = findViewById(R.id.meeting_video_pager)
        smallWindowVideo = findViewById(R.id.small_window_video)
        sessionMembers = findViewById(R.id.global_session_members)
        sessionMembersText = findViewById(R.id.meeting_session_member_text)
        fullRenderView = findViewById(R.id.global_full_render_view)
    }

    override fun load() {
        presenter = GlobalViewPresenter(this, session)
        videoPagerAdapter = VideoPagerAdapter()
        // Turn off change animations of the pager's inner RecyclerView
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = videoPagerAdapter
        viewPager.visibility = View.VISIBLE
        // Subscribing only after the adapter is attached means any notify call the presenter makes
        // reaches an initialized videoPagerAdapter instead of throwing on the lateinit field.
        presenter?.subscribe()
        initSmallWindow()
        initListener()
    }

    override fun initSessionMembers() {
        // Shown only to a participant when the session has more than two users. With three users,
        // removing self and the invited user leaves at most one member.
        if (session.userList.size > 2 && session.userRole == UserRole.Participant.type) {
            sessionMembersText.visibility = View.VISIBLE
            sessionMembers.visibility = View.VISIBLE
            // Skip self and the invited user, keep at most 5 members
            val userList = mutableListOf<SessionUserModel>()
            session.userList.forEach {
                // return@forEach skips only the current element, so the loop still visits every
                // user but adds none once five are collected.
                if (userList.size >= 5) {
                    return@forEach
                }
                // Casting to SessionImpl throws ClassCastException if the session is any other
                // implementation.
                if (it.number != session.mySelfModel.number && it.number != (session as SessionImpl).getInviteUserNumber()) {
                    userList.add(it)
                }
            }
            sessionMembers.addViewList(userList)
        } else {
            sessionMembers.visibility = View.GONE
            sessionMembersText.visibility = View.GONE
        }
    }

    /**
     * Routes the session's answer click into onClickAnswer.
     */
    private fun initListener() {
        (session as SessionImpl).clickAnswerCallback = ::onClickAnswer
    }

    private fun initSmallWindow() {
        smallWindowVideo.session = session
        // The getters ask the presenter on every read, so the small window always sees the current
        // speaker, self item and list size rather than a snapshot.
        smallWindowVideo.setCallback(object : OnSmallWindowCallback {
            override fun switchVideo() {
                presenter?.switchVideo()
            }

            override val otherItem: PlayerMeetingItem? get() {
                return presenter?.getSpeakerItem()
            }

            override val selfItem: RecorderMeetingItem? get() {
                return presenter?.selfItem
            }

            override val userListSize: Int get() {
                return presenter?.meetingList?.size ?: 0
            }
        })
        smallWindowVideo.load()
    }

    /**
     * The presenter updates and uploads the self data first, so the pager and small window redraw
     * from the new state. The member strip is then hidden for good.
     */
    private fun onClickAnswer(clickVideo: Int) {
        presenter?.notifyAndUploadSelfData(clickVideo)
        videoPagerAdapter.notifyDataSetChanged()
        smallWindowVideo.notifySmallWindowVideo()
        sessionMembers.visibility = View.GONE
        sessionMembersText.visibility = View.GONE
    }

    /**
     * The small window is kept only when exactly two items are listed and at least one has video
     * on, and then it is refreshed. With one item, three or more, or no video, it is hidden. With
     * no presenter or list, it is left as is. This method never makes it visible again.
     */
    private fun hideOrNotifySmallWindowVideo() {
        presenter?.let { currentPresenter ->
            currentPresenter.meetingList?.let { list ->
                if (list.size == 2) {
                    var otherVideoOn = list.find {
                        it.userModel.videoOn
                    }
                    otherVideoOn?.let {
                        if (list.size == 2) {
                            smallWindowVideo.notifyDataSetChanged(currentPresenter.selfViewIsSmallWindow)
                        }
                        // The return skips the hide at the end.
                        return
                    }
                }
                smallWindowVideo.visibility = View.GONE
            }
        }
    }

    override fun reLoad() {

    }

    /**
     * A full rebind followed by a recheck of the small window. The item-level methods below follow
     * the same order.
     */
    override fun notifyDataSetChange() {
        videoPagerAdapter?.notifyDataSetChanged()
        hideOrNotifySmallWindowVideo()
    }

    override fun notifyItemChanged(position: Int) {
        videoPagerAdapter?.notifyItemChanged(position)
        hideOrNotifySmallWindowVideo()
    }

    override fun notifyItemInserted(position: Int) {
        videoPagerAdapter?.notifyItemInserted(position)
        hideOrNotifySmallWindowVideo()
    }

    override fun notifyItemRemoved(position: Int) {
        videoPagerAdapter?.notifyItemRemoved(position)
        hideOrNotifySmallWindowVideo()
    }

    override fun notifySmallAvatar(meetingItem: MeetingItem) {
        smallWindowVideo.notifySmallAvatar(meetingItem)
    }

    override fun release() {
        presenter?.destroy()
    }

    /**
     * hide=true drops the full-screen view and rebinds every page so the grids can take their item
     * views back.
     */
    override fun fullRenderWindow(meetingItem: MeetingItem, hide: Boolean) {
        if (hide) {
            fullRenderView.visibility = View.GONE
            videoPagerAdapter.notifyDataSetChanged()
        } else {
            (meetingItem.getView().parent as ViewGroup).removeAllViews()
            // Sets the render surface to draw as a media overlay, so it sits above the grid's
            // video surfaces.
            meetingItem.getView().renderView.setZOrderMediaOverlay(true)
            fullRenderView.addView(meetingItem.getView())
            fullRenderView.visibility = View.VISIBLE
        }
    }

    fun setOnViewPagerCallback(callback: OnViewPagerCallback) {
        onViewPagerCallback = callback
    }

    /**
     * Each pager page is one MeetingVideoGridView holding a slice of the meeting list.
     */
    inner class VideoPagerAdapter : RecyclerView.Adapter<VideoPagerAdapter.VideoPagerHolder>() {

        // Nine videos per page; a waiting participant gets a single page
        override fun getItemCount(): Int {
            // A waiting participant sees one page, or none if the list is empty. Everyone else
            // gets the number of items divided by nine, rounded up: 10 items give 1 + 1 = 2 pages,
            // 9 give 1, and 0 give 0.
            return presenter?.let {
                if (session.userRole == UserRole.Participant.type &&
                    session.mySelfModel.status == UserState.Waiting.type
                ) {
                    if (presenter?.meetingList?.size == 0) 0 else 1
                } else {
                    if (it.meetingList.size % 9 == 0) {
                        it.meetingList.size / 9
                    } else {
                        it.meetingList.size / 9 + 1
                    }
                }
            } ?: 0
        }

        override fun onBindViewHolder(holder: VideoPagerHolder, position: Int) {
            presenter?.let {
                // The presenter supplies the items belonging to this page index.
                holder.itemGridView.bindView(it.getPositionList(position), position)
                holder.itemGridView.setOnClickListener {
                    // Taps toggle the control view only for an online user. Waiting users get no
                    // controls.
                    if (session.mySelfModel.status == UserState.Online.type) {
                        onViewPagerCallback.showOrHideControlView()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoPagerHolder {
            return VideoPagerHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_meeting_video_pager_item,
                    parent,
                    false
                )
            )
        }

        inner class VideoPagerHolder(view: View) : RecyclerView.ViewHolder(view) {
            val itemGridView: MeetingVideoGridView = view.findViewById(R.id.video_pager_item_grid_view)
        }
    }

    /**
     * Forwards to the presenter, which owns the camera state.
     */
    fun notifyOpenCamera() {
        presenter?.notifyOpenCamera()
    }

    fun notifyOpenAudio() {
        presenter?.notifyOpenAudio()
    }
}
