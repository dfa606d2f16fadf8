/*
 * Shows one meeting participant in a small draggable window over a ConstraintLayout parent, with
 * their video in the frame when video is on and their avatar image otherwise. The callback
 * supplies the own item and the other item. A tap swaps which of the two sits in the grid and
 * which in the small window, while a drag moves the window and stores its place as margins. load
 * must run to install the touch handling, and setCallback must run before the notify methods,
 * which otherwise leave the window unchanged or hide it.
 */
package com.zenberix.live.videomeeting.smallwindow

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.study.videopager.pager.MeetingItem
import com.zenberix.live.videomeeting.base.BaseView
import com.zenberix.live.videomeeting.callback.protectedcallback.OnSmallWindowCallback
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.utils.GildeUtil
import com.zenberix.live.videomeeting.videopager.MeetingVideoGridView
import com.zenberix.video_meeting.R

class SmallWindowView(context: Context, attributeSet: AttributeSet) :
        BaseView(context, attributeSet) {
    private lateinit var frameLayout: FrameLayout
    private lateinit var imageView: AppCompatImageView
    /**
     * Raw screen coordinates of the last touch point that moved the window; the next drag distance
     * is measured from here.
     */
    private var lastX = 0
    private var lastY = 0
    private var distanceX = 0
    private var distanceY = 0
    private var onSmallWindowCallback: OnSmallWindowCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.meeting_small_window_layout
    }

    override fun initViews() {
        imageView = findViewById(R.id.small_window_image)
        frameLayout = findViewById(R.id.small_window_frame_layout)
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun load() {
        // Down records the start point and returns true so later events of the gesture arrive.
        // Until the finger has moved at least 5 px on one axis, moves are checked against
        // threshold 5 and isMove stays false; after that, threshold 0 moves the window on every
        // event. Up with isMove still false counts as a tap.
        setOnTouchListener(object : View.OnTouchListener {
            var isMove = false
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        isMove = false
                        lastX = event.rawX.toInt()
                        lastY = event.rawY.toInt()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        if (!isMove) {
                            switchVideo()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (isMove) {
                            moveDraw(event, 0)
                        } else {
                            isMove = moveDraw(event, 5)
                        }
                    }
                }
                return false
            }
        })

    }

    /**
     * Moves the window by the finger's travel since lastX/lastY and returns whether it moved. With
     * threshold 5, travel of 3 px by 4 px returns false and keeps lastX/lastY, so small steps add
     * up from the down point. With threshold 0 the check never stops a move.
     */
    private fun moveDraw(event: MotionEvent, broadcast: Int): Boolean {
        distanceX = event.rawX.toInt() - lastX
        distanceY = event.rawY.toInt() - lastY
        //移动距离小于阈值时不执行任何操作
        val absMoveDistanceX = Math.abs(distanceX)
        val absMoveDistanceY = Math.abs(distanceY)
        if (absMoveDistanceX < broadcast && absMoveDistanceY < broadcast) {
            return false
        }
        //计算移动后的left、top、right、bottom值
        var left = left + distanceX
        var right = right + distanceX
        var top = top + distanceY
        var bottom = bottom + distanceY
        //超出父布局左右边界时，将位置限制在边界内
        when {
            left <= 0 -> {
                left = 0
                right = width
            }
            right >= (parent as ConstraintLayout).measuredWidth -> {
                left = (parent as ConstraintLayout).measuredWidth - width
                right = (parent as ConstraintLayout).measuredWidth
            }
        }
        //超出父布局上下边界时，将位置限制在边界内
        if (top <= 0) {
            top = 0
            bottom = height
        } else if (bottom >= (parent as ConstraintLayout).measuredHeight) {
            top = (parent as ConstraintLayout).measuredHeight - height
            bottom = (parent as ConstraintLayout).measuredHeight
        }
        layout(left, top, right, bottom)
        // Besides the direct layout call, the position goes into a copy of the layout params as a
        // right margin from the parent's right edge plus a top margin; for example, right 1000 in
        // a 1080 px parent gives rightMargin 80.
        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
        val params = ConstraintLayout.LayoutParams(layoutParams)
        params.rightMargin = (parent as ConstraintLayout).measuredWidth - right
        params.topMargin = top
        setLayoutParams(params)
        //将当前的位置信息进行保存
        lastX = event.rawX.toInt()
        lastY = event.rawY.toInt()
        return true
    }


    /**
     * Whichever item's view sits in the MeetingVideoGridView moves to the small window, and the
     * other item's view takes its place in the grid container. The frame is emptied first, so a
     * view that was in the small window has no parent when it joins the grid. The moved video
     * shows only if its video is on, marked as a media overlay above the grid video.
     */
    private fun switchVideo() {
        val selfMeetingItems = onSmallWindowCallback?.selfItem
        val otherMeetingItems = onSmallWindowCallback?.otherItem
        frameLayout.removeAllViews()
        if (selfMeetingItems?.getView()?.parent is MeetingVideoGridView) {
            val viewGroup = selfMeetingItems?.getView()?.parent as ViewGroup
            selfMeetingItems?.detachView()
            viewGroup.addView(otherMeetingItems?.getView())
            if (selfMeetingItems?.userModel!!.videoOn) {
                frameLayout.addView(selfMeetingItems.getView())
                otherMeetingItems?.getView()?.renderView?.setZOrderMediaOverlay(false)
                selfMeetingItems.getView().renderView.setZOrderMediaOverlay(true)
            }
            notifySmallAvatar(selfMeetingItems)
        } else {
            if (otherMeetingItems != null) {
                val viewGroup = otherMeetingItems.getView()?.parent as ViewGroup
                otherMeetingItems.detachView()
                viewGroup.addView(selfMeetingItems?.getView())
                if (otherMeetingItems.userModel.videoOn) {
                    frameLayout.addView(otherMeetingItems.getView())
                    selfMeetingItems?.getView()?.renderView?.setZOrderMediaOverlay(false)
                    otherMeetingItems.getView().renderView.setZOrderMediaOverlay(true)
                }
                notifySmallAvatar(otherMeetingItems)
            }
        }
    }

    override fun release() {

    }

    override fun reLoad() {

    }

    internal fun setCallback(onSmallWindowCallback: OnSmallWindowCallback) {
        this.onSmallWindowCallback = onSmallWindowCallback
    }

    /**
     * Does nothing unless the own user is online. Otherwise it shows the window and puts the own
     * item (fromSelf) or the other item into the frame, marking it active and syncing its stream.
     */
    fun notifyDataSetChanged(fromSelf: Boolean) {
        if (onSmallWindowCallback?.selfItem?.userModel?.status != UserState.Online.type) {
            return
        }
        visibility = View.VISIBLE
        if (fromSelf) {
            onSmallWindowCallback?.selfItem?.let { selfItem ->
                selfItem.createView()
                selfItem.detachView()
                frameLayout.addView(selfItem.getView())
                selfItem.isActive = true
                selfItem.syncStream()
                selfItem.getView()?.renderView?.setZOrderMediaOverlay(true)
                notifySmallAvatar(selfItem)
            }
        } else {
            onSmallWindowCallback?.otherItem?.let { otherItem ->
                otherItem.createView()
                otherItem.detachView()
                frameLayout.addView(otherItem.getView())
                otherItem.isActive = true
                otherItem.syncStream()
                otherItem.getView()?.renderView?.setZOrderMediaOverlay(true)
                notifySmallAvatar(otherItem)
            }
        }
    }

    fun notifySmallAvatar(meetingItem: MeetingItem) {
        // Exactly one of the video frame and the avatar image is visible at a time.
        if (meetingItem.userModel.videoOn) {
            imageView.visibility = View.GONE
            frameLayout.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            frameLayout.visibility = View.GONE
            GildeUtil.loadImage(context,
                    meetingItem.userModel.avatar ?: "", imageView)
        }
    }

    /**
     * Visible only while some session user has video on, the callback reports exactly two users
     * and the own user is online; a null callback or count hides it. The own view is rebuilt and
     * added only when it has none or has no parent.
     */
    fun notifySmallWindowVideo() {
        if (session.userList.any { it.videoOn } && onSmallWindowCallback?.userListSize == 2 &&
                onSmallWindowCallback?.selfItem?.userModel?.status == UserState.Online.type) {
            visibility = View.VISIBLE
            onSmallWindowCallback?.selfItem?.let { selfItem ->
                if (!selfItem.hasView() || selfItem.getView()?.parent == null) {
                    selfItem.createView()
                    selfItem.detachView()
                    frameLayout.addView(selfItem.getView())
                    selfItem.syncStream()
                    selfItem.getView()?.renderView?.setZOrderMediaOverlay(
                            true)
                }
                notifySmallAvatar(selfItem)
            }
        } else {
            visibility = View.GONE
        }
    }
}
