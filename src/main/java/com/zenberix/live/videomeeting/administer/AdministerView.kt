/*
 * A member panel for a video meeting lists session users in a RecyclerView, grouped into calling,
 * unanswered and in-call sections, each headed by a title row with a count. Users can search by
 * name, and non-participant roles can mute or unmute everyone, toggle one user's mic or camera,
 * cancel a call or call a user again, all sent through SessionImpl. meetingUserList is the shared
 * state: reLoad and the user-status callback rebuild it from session.userList, filterMeetingList
 * regroups it in place, and the adapter, search and mute-all handlers all read it. initViews must
 * run before load, because load's helpers use the views it finds.
 */
package com.zenberix.live.videomeeting.administer

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenberix.live.videomeeting.base.BaseView
import com.zenberix.live.videomeeting.callback.OnUsersChangeCallback
import com.zenberix.live.videomeeting.model.RemoteControlModel
import com.zenberix.live.videomeeting.model.SessionUserModel
import com.zenberix.live.videomeeting.model.UserRole
import com.zenberix.live.videomeeting.model.UserState
import com.zenberix.live.videomeeting.session.SessionImpl
import com.zenberix.live.videomeeting.utils.GildeUtil
import com.zenberix.video_meeting.R

class AdministerView : BaseView {

    /**
     * Created in load over meetingUserList itself, so later in-place edits to that list show up on
     * the adapter's next notify.
     */
    private var meetingUserAdapter: MeetingUserAdapter? = null
    private var meetingListRecyclerView: RecyclerView? = null
    private var administerInviteUser: TextView? = null
    private var commonInviteUser: TextView? = null
    private var selectMember: EditText? = null
    private var quitTv: TextView? = null

    private var muteAll: TextView? = null
    private var muteAllCancel: TextView? = null

    private var administerBottom: ConstraintLayout? = null
    private var commonUserBottom: ConstraintLayout? = null

    /**
     * Holds both title rows (isTitle true, sessionUser null) and user rows, in the order the
     * RecyclerView shows them.
     */
    private var meetingUserList: ArrayList<MeetingUserModel> = ArrayList()
    /**
     * Reused buffer for search results. It is cleared and refilled on each text change, and handed
     * to the adapter by reference.
     */
    private var meetingUserListNotify: ArrayList<MeetingUserModel> = ArrayList()
    /**
     * The viewer's own role, read in initIdentity. Until then it defaults to Participant, the most
     * restricted case in the item click rules.
     */
    private var userRole: Int = UserRole.Participant.type

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    // 过滤会议房间列表
    private fun filterMeetingList() {
        // Users are bucketed by status and then written back as waiting, then unanswered (TimeOut,
        // Busy, Offline), then online. Encounter order is kept inside each bucket. A user whose
        // status matches none of these, or is null, is dropped from the list.
        val waitingList = ArrayList<MeetingUserModel>()
        val offLineList = ArrayList<MeetingUserModel>()
        val onlineList = ArrayList<MeetingUserModel>()
        var waitingNum = 0
        var offLineNum = 0
        var onlineNum = 0
        var skipNum = 0
        if (meetingUserList.size > 0) {
            meetingUserList.forEach { userModel ->
                when (userModel.sessionUser?.status) {
                    UserState.Waiting.type -> {
                        waitingNum++
                        waitingList.add(userModel)
                    }
                    UserState.TimeOut.type -> {
                        offLineNum++
                        offLineList.add(userModel)
                    }
                    UserState.Busy.type -> {
                        offLineNum++
                        offLineList.add(userModel)
                    }
                    UserState.Offline.type -> {
                        offLineNum++
                        offLineList.add(userModel)
                    }
                    UserState.Online.type -> {
                        onlineNum++
                        onlineList.add(userModel)
                    }

                }

            }
            meetingUserList.clear()
            meetingUserList.addAll(waitingList)
            meetingUserList.addAll(offLineList)
            meetingUserList.addAll(onlineList)
            waitingList.clear()
            offLineList.clear()
            onlineList.clear()
        }
        // Each header goes just before its group, offset by the headers already inserted. Example
        // with 2 waiting, 3 offline and 1 online, starting from [W,W,O,O,O,N]: the first header
        // goes at 0 and skipNum becomes 1. The second goes at 2+1=3 and skipNum becomes 2. The
        // third goes at 2+3+2=7, just before N. Empty groups get no header, and an empty list gets
        // none at all.
        if (waitingNum != 0) {
            meetingUserList.add(skipNum, MeetingUserModel(true, "呼叫中 ($waitingNum)", null))
            skipNum++
        }
        if (offLineNum != 0) {
            meetingUserList.add(waitingNum + skipNum, MeetingUserModel(true, "未接听 ($offLineNum)", null))
            skipNum++
        }
        if (onlineNum != 0) {
            meetingUserList.add(waitingNum + offLineNum + skipNum, MeetingUserModel(true, "已在通话中 ($onlineNum)", null))
        }
    }


    /**
     * The handler installed on the session rebuilds the list from session.userList without the
     * role sort reLoad applies, regroups it, and gives the adapter the full list. Any active
     * search filter is replaced.
     */
    private fun initCallback() {
        (session as SessionImpl).onUsersChangeCallback = { object : OnUsersChangeCallback {
            /**
             * Role changes are ignored here. The viewer's role is read only once, in initIdentity.
             */
            override fun userRoleChange(type: UserRole) {}
            override fun userStatusChange() {
            val sessionUsers = session.userList
            meetingUserList.clear()
            sessionUsers.forEach {
                meetingUserList.add(MeetingUserModel(false, " ", it))
            }
            filterMeetingList()
            meetingUserAdapter?.setUserListAndNotifyAll(meetingUserList)
        } } }
    }

    private fun initClickListener() {
        // Empty text restores the full grouped list. Any other text keeps only user rows whose
        // name contains it; the match is case-sensitive, so "An" keeps "Anna" but not "anna".
        // Title rows have no sessionUser, so they never match and the filtered list has no
        // headers.
        selectMember?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() == "")
                    meetingUserAdapter?.setUserListAndNotifyAll(meetingUserList)
                else {
                    meetingUserListNotify.clear()
                    meetingUserList.forEach {
                        if (it.sessionUser?.name?.contains(s.toString()) == true) {
                            meetingUserListNotify.add(it)
                        }
                    }
                    meetingUserAdapter?.setUserListAndNotifyAll(meetingUserListNotify)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        administerInviteUser?.setOnClickListener {
            (session as SessionImpl).inviteUser()
        }
        commonInviteUser?.setOnClickListener {
            (session as SessionImpl).inviteUser()
        }
        // This only hides the panel; the session is left as it is.
        quitTv?.setOnClickListener {
            visibility = View.GONE
        }
        // Title rows and the speaker are skipped. Every other user gets a remote control with audio
        // off here and on in muteAllCancel below, both with the same type "1".
        muteAll?.setOnClickListener {
            // Each qualifying user gets a separate pushControlList call carrying a one-element
            // list. videoOn is passed back unchanged, so only the audio flag differs from the
            // user's current state.
            meetingUserList.forEach { user ->
                if (user.sessionUser != null && user.sessionUser?.userRole != UserRole.Speaker.type) {
                    (session as SessionImpl).getSessionServer()?.pushControlList(session.sessionId, arrayListOf(RemoteControlModel(user.sessionUser!!.number, "1", false, user.sessionUser!!.videoOn)))
                }
            }
        }
        muteAllCancel?.setOnClickListener {
            meetingUserList.forEach { user ->
                if (user.sessionUser != null && user.sessionUser?.userRole != UserRole.Speaker.type) {
                    (session as SessionImpl).getSessionServer()?.pushControlList(session.sessionId, arrayListOf(RemoteControlModel(user.sessionUser!!.number, "1", true, user.sessionUser!!.videoOn)))
                }
            }
        }
    }

    /**
     * A Participant sees only the common bottom bar, with invite. Every other role gets the
     * administer bar with the mute buttons. Bars still null because initViews has not run are left
     * untouched.
     */
    private fun initIdentity() {
        userRole = session.userRole
        if (userRole == UserRole.Participant.type) {
            administerBottom?.visibility = View.GONE
            commonUserBottom?.visibility = View.VISIBLE
        } else {
            administerBottom?.visibility = View.VISIBLE
            commonUserBottom?.visibility = View.GONE
        }
    }

    /**
     * A bottom-anchored, full-width dialog acts on one user row. It relies on sessionUser being
     * non-null: the !! reads below throw otherwise, so it must be called only for user rows, as
     * the item click listener does.
     */
    private fun showItemMenu(meetingUserModel: MeetingUserModel) {
        val menuDialog = Dialog(context, R.style.DialogTheme)
        menuDialog.setContentView(
            View.inflate(
                context, R.layout.study_administer_layout_item_menu, null
            )
        )
        val menuWindow: Window? = menuDialog.window
        menuWindow?.setGravity(Gravity.BOTTOM)
        menuWindow?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The block holding the mic and camera options is shown only for Online users. For others
        // only the remaining options, such as remove and cancel, stay visible.
        if (meetingUserModel.sessionUser != null && meetingUserModel.sessionUser!!.status == UserState.Online.type) {
            menuDialog.findViewById<LinearLayout>(R.id.administer_user_menu).visibility = View.VISIBLE
        } else {
            menuDialog.findViewById<LinearLayout>(R.id.administer_user_menu).visibility = View.GONE
        }

        // Labels reflect the current state: "关闭麦克风" when audio is on, "打开麦克风" when it is off, and
        // likewise for the camera.
        if (meetingUserModel.sessionUser!!.audioOn) {
            menuDialog.findViewById<TextView>(R.id.administer_mic_option_tv).text = "关闭麦克风"
        } else {
            menuDialog.findViewById<TextView>(R.id.administer_mic_option_tv).text = "打开麦克风"
        }
        if (meetingUserModel.sessionUser!!.videoOn) {
            menuDialog.findViewById<TextView>(R.id.administer_camera_option_tv).text = "关闭摄像头"
        } else {
            menuDialog.findViewById<TextView>(R.id.administer_camera_option_tv).text = "请求打开摄像头"
        }
        // The two option handlers each invert one flag and send the other back as it is. Example:
        // with audioOn true and videoOn false, the mic option sends (number, "1", false, false).
        // The flags are read when the option is clicked.
        menuDialog.findViewById<TextView>(R.id.administer_mic_option_tv).setOnClickListener {
            (session as SessionImpl).getSessionServer()?.pushControlList(
                (session as SessionImpl).sessionId, arrayListOf(
                    RemoteControlModel(
                        meetingUserModel.sessionUser!!.number,
                        "1",
                        !meetingUserModel.sessionUser!!.audioOn,
                        meetingUserModel.sessionUser!!.videoOn
                    )
                )
            )
            menuDialog.dismiss()
        }
        menuDialog.findViewById<TextView>(R.id.administer_camera_option_tv).setOnClickListener {
            (session as SessionImpl).getSessionServer()?.pushControlList(
                (session as SessionImpl).sessionId, arrayListOf(
                    RemoteControlModel(
                        meetingUserModel.sessionUser!!.number,
                        "1",
                        meetingUserModel.sessionUser!!.audioOn,
                        !meetingUserModel.sessionUser!!.videoOn
                    )
                )
            )
            menuDialog.dismiss()
        }

        // Removes the user from the session through removeUsersToSession, whatever their status,
        // then closes the menu.
        menuDialog.findViewById<TextView>(R.id.administer_remove_user).setOnClickListener {
            if (meetingUserModel.sessionUser!!.status == UserState.Waiting.type) {
                (session as SessionImpl).removeUsersToSession(listOf(meetingUserModel.sessionUser!!))
            } else {
                (session as SessionImpl).removeUsersToSession(listOf(meetingUserModel.sessionUser!!))
            }
            menuDialog.dismiss()
        }

        menuDialog.findViewById<TextView>(R.id.administer_item_cancel).setOnClickListener {
            menuDialog.dismiss()
        }

        menuDialog.show()
    }

    override fun getLayoutId(): Int = R.layout.meeting_activity_administer

    /**
     * Fields stay null until this runs. Every later use goes through ?., so a missing view is
     * skipped silently rather than throwing.
     */
    override fun initViews() {
        meetingListRecyclerView = findViewById(R.id.activity_administer_meeting_recyclerview)
        administerInviteUser = findViewById(R.id.activity_administer_button_invite)
        commonInviteUser = findViewById(R.id.activity_administer_button_common_user_invite)
        quitTv = findViewById(R.id.activity_administer_quit)
        selectMember = findViewById(R.id.activity_administer_search_edit)

        muteAll = findViewById(R.id.activity_administer_button_all_mute)
        muteAllCancel = findViewById(R.id.activity_administer_button_mute_cancel)

        administerBottom = findViewById(R.id.activity_administer_bottom_administer_user)
        commonUserBottom = findViewById(R.id.activity_administer_bottom_common_user)
    }

    /**
     * initIdentity runs first, so userRole is set before any row can be clicked. The adapter
     * starts on meetingUserList as it stands and updates only when setUserListAndNotifyAll is
     * called.
     */
    override fun load() {
        initIdentity()
        initClickListener()
        initCallback()

        meetingUserAdapter = MeetingUserAdapter(meetingUserList)
        meetingListRecyclerView?.layoutManager = LinearLayoutManager(context)
        meetingListRecyclerView?.adapter = meetingUserAdapter


    }

    /**
     * Each session user is cast to SessionUserModel? into a non-title row. With more than one row,
     * the !! in the sort requires every sessionUser to be non-null. sortBy is stable and
     * filterMeetingList keeps encounter order inside each status group, so users end up ordered by
     * role within each section. The adapter is not notified here.
     */
    override fun reLoad() {
        meetingUserList.clear()
        for (i in 0 until session.userList.size) {
            meetingUserList.add(
                MeetingUserModel(
                    false,
                    " ",
                    session.userList[i] as SessionUserModel?
                )
            )
        }

        if (meetingUserList.size > 1) meetingUserList.sortBy { it.sessionUser!!.userRole }
        filterMeetingList()

    }

    override fun release() {

    }

    /**
     * One item layout serves both title and user rows, and each bind switches which container is
     * visible.
     */
    inner class MeetingUserAdapter(meetingUserList: List<MeetingUserModel>) : RecyclerView.Adapter<MeetingUserAdapter.ViewHolder>() {

        /**
         * Points at whichever list was last passed in, either meetingUserList or
         * meetingUserListNotify. Neither is copied.
         */
        private var meetingUserLists: List<MeetingUserModel> = meetingUserList

        override fun getItemCount(): Int {
            return meetingUserLists.size
        }

        /**
         * A full notifyDataSetChanged is used because grouping and filtering can move, add or drop
         * rows anywhere in the list.
         */
        fun setUserListAndNotifyAll(meetingUserLists: List<MeetingUserModel>) {
            this.meetingUserLists = meetingUserLists
            notifyDataSetChanged()
        }

        /**
         * Both containers get their visibility set on every bind, since a recycled holder may last
         * have shown the other row type.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = meetingUserLists[position]
            if (item.isTitle) {
                holder.containerTile.visibility = View.VISIBLE
                holder.containerUser.visibility = View.GONE
                holder.itemTitle.text = item.titleText
            } else {
                holder.containerTile.visibility = View.GONE
                holder.containerUser.visibility = View.VISIBLE
                holder.userName.text = item.sessionUser?.name
                // A null avatar is passed to the image loader as an empty string.
                GildeUtil.loadImage(context, item.sessionUser?.avatar ?: "", holder.userAvatar)
                // The label is shown only for Speaker rows and hidden on every other bind, so it
                // does not carry over on recycled holders.
                if (item.sessionUser?.userRole == UserRole.Speaker.type) {
                    holder.itemLabel.visibility = View.VISIBLE
                } else {
                    holder.itemLabel.visibility = View.GONE
                }
                holder.itemAudioIcon.isSelected = item.sessionUser?.audioOn!!
                holder.itemVideoIcon.isSelected = item.sessionUser!!.videoOn

                // Waiting rows offer "取消" and TimeOut rows offer "重拨" in place of the audio and
                // video icons. All other rows show the icons and hide the call button.
                if (item.sessionUser?.status == UserState.Waiting.type) {
                    holder.itemAudioIcon.visibility = View.GONE
                    holder.itemVideoIcon.visibility = View.GONE
                    holder.callStatusIcon.visibility = View.VISIBLE
                    holder.callStatusIcon.text = "取消"
                } else if (item.sessionUser?.status == UserState.TimeOut.type) {
                    holder.itemAudioIcon.visibility = View.GONE
                    holder.itemVideoIcon.visibility = View.GONE
                    holder.callStatusIcon.visibility = View.VISIBLE
                    holder.callStatusIcon.text = "重拨"
                } else {
                    holder.itemAudioIcon.visibility = View.VISIBLE
                    holder.itemVideoIcon.visibility = View.VISIBLE
                    holder.callStatusIcon.visibility = View.GONE
                }

                // Speaker rows never open the menu, and neither does any role other than
                // Participant. For Participant rows, a viewer with a non-Participant role always
                // gets the menu. A Participant viewer gets it only when the row's user is Online.
                // Example: a Participant viewer tapping a Waiting Participant gets nothing.
                holder.containerUser.setOnClickListener {
                    if (item.sessionUser!!.userRole != UserRole.Speaker.type)
                        if (item.sessionUser!!.userRole == UserRole.Participant.type)
                            if (userRole == UserRole.Participant.type) {
                                if (item.sessionUser!!.status == UserState.Online.type) {
                                    showItemMenu(item)
                                }
                            } else {
                                showItemMenu(item)
                            }
                }
                // For Waiting rows the button cancels the call by removing the user; for TimeOut
                // rows it calls the user again. Other statuses hide the button, and a click on
                // them would do nothing.
                holder.callStatusIcon.setOnClickListener {
                    when (item.sessionUser?.status) {
                        UserState.Waiting.type -> {
                            (session as SessionImpl).removeUsersToSession(listOf(item.sessionUser!!))
                        }
                        UserState.TimeOut.type -> {
                            (session as SessionImpl).reInviteUser(item.sessionUser!!)
                        }
                    }
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_administer_meeting_user_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Looks up every child view once per holder, so binding does no findViewById calls.
         */
        inner class ViewHolder : RecyclerView.ViewHolder {
            val containerTile: ConstraintLayout
            val containerUser: ConstraintLayout
            val itemTitle: TextView
            val userAvatar: ImageView
            val userName: TextView
            val itemLabel: TextView
            val itemAudioIcon: ImageView
            val itemVideoIcon: ImageView
            val callStatusIcon: TextView

            constructor(view: View) : super(view) {
                containerTile = view.findViewById(R.id.administer_item_type_title)
                containerUser = view.findViewById(R.id.administer_item_type_user)
                itemTitle = view.findViewById(R.id.administer_item_title)
                userAvatar = view.findViewById(R.id.administer_item_avatar)
                userName = view.findViewById(R.id.administer_item_user_name)
                itemLabel = view.findViewById(R.id.administer_item_label)
                itemAudioIcon = view.findViewById(R.id.administer_item_audio_icon)
                itemVideoIcon = view.findViewById(R.id.administer_item_video_icon)
                callStatusIcon = view.findViewById(R.id.administer_item_call_option)
            }
        }
    }

}
