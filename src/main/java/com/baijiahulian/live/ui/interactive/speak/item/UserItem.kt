/*
 * The tile is built once in the constructor and never updated, so a new name or role needs a new
 * item. Taking the tile away is left to the queue's response after one of the buttons reaches the
 * speak queue through the presenter.
 */
package com.baijiahulian.live.ui.interactive.speak.item

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiahulian.live.ui.interactive.speak.SpeakPresenter
import com.baijiahulian.live.ui.utils.DensityUtils
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IUserModel

/**
 * A raised hand in the queue: the user's name and, for the teacher and assistants, the buttons
 * that agree to or refuse the apply. The answer takes the tile away.
 */
class UserItem(queueContainer: ViewGroup, user: IUserModel, presenter: SpeakPresenter) : SpeakItem {

    /**
     * This is the applicant's user id, which keys the tile in SpeakItemList and names the target
     * of both buttons.
     */
    override val identity: String = user.userId

    override val view = LinearLayout(queueContainer.context)

    init {
        val context = queueContainer.context
        view.orientation = LinearLayout.VERTICAL
        view.gravity = Gravity.CENTER
        view.setBackgroundColor(Color.DKGRAY)
        view.layoutParams = LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 100f), DensityUtils.dpToPx(context, 76f))
        view.addView(TextView(context).apply {
            text = user.name
            setTextColor(Color.WHITE)
        })
        // The role is read once, at construction. Only a Teacher or an Assistant gets the two
        // buttons, and every other viewer sees just the name.
        val type = presenter.getRouter().getLiveRoom().currentUser.type
        if (type == LPConstants.LPUserType.Teacher || type == LPConstants.LPUserType.Assistant) {
            view.addView(TextView(context).apply {
                text = "同意"
                setTextColor(Color.GREEN)
                // The first button agrees and the second refuses, each for this applicant only.
                setOnClickListener { presenter.agreeSpeakApply(identity) }
            })
            view.addView(TextView(context).apply {
                text = "拒绝"
                setTextColor(Color.RED)
                setOnClickListener { presenter.disagreeSpeakApply(identity) }
            })
        }
    }
}
