/*
 * A FrameLayout that shows a team point layout with a name line and a content line, and slides
 * itself up out of view instead of hiding at once. The two setters fill their text and show the
 * view again. setVisibility drives the slide animation, and the hiding flag lets a show request
 * cancel a hide that is still running.
 */
package com.netease.nim.uikit.business.session.module.list

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ixtavan.ei.message.R
import com.growingio.android.sdk.autoburry.VdsAgent

class TeamPointView : FrameLayout {
    private lateinit var teamPointView: View
    /**
     * True from the start of a hide animation until it ends or a show cancels it; the real
     * visibility still reads VISIBLE during that time.
     */
    private var hiding = false

    /**
     * Both shorter constructors delegate to the three-argument one, so inflation happens exactly
     * once.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        teamPointView = LayoutInflater.from(context).inflate(R.layout.message_team_point, this, true)
    }

    /**
     * Applies visibility through the superclass, bypassing the animated override below, and
     * reports the change to VdsAgent.
     */
    private fun setParentVisibility(visibility: Int) {
        super.setVisibility(visibility)
        VdsAgent.onSetViewVisibility(this, visibility)
    }

    /**
     * Returns true only when both text views are found and neither holds empty text.
     */
    fun hasNameAndContent(): Boolean {
        val tvName = findViewById<TextView>(R.id.messageTeamPointName)
        if (tvName == null || tvName.text.toString().isEmpty()) return false
        val tvContent = findViewById<TextView>(R.id.messageTeamPointContent)
        return !(tvContent == null || tvContent.text.toString().isEmpty())
    }

    fun setContentAndVisible(content: String?) {
        // Null or empty content leaves the previous text in place; the view is shown either way.
        if (content.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.messageTeamPointContent)?.text = content
        }
        // The hiding check is needed because visibility still reads VISIBLE mid-animation; without
        // it, a running hide would finish and hide the view after new content arrived.
        if (visibility != View.VISIBLE || hiding) {
            visibility = View.VISIBLE
        }
    }

    fun setNameAndVisible(name: String?) {
        if (name.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.messageTeamPointName)?.let {
                val text = context.getString(R.string.message_team_point_name)
                // Carriage returns and line feeds become spaces before the name is put into the
                // resource format string, so no line break reaches the formatted name.
                it.text = String.format(text, name?.replace("\n", " ")?.replace("\r", " "))
            }
        }
        if (visibility != View.VISIBLE || hiding) {
            visibility = View.VISIBLE
        }
    }

    /**
     * Any value other than VISIBLE slides the view up by its own height over 500 ms and applies
     * the value only when the animation ends, resetting the translation first so a later show
     * starts in place.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility != View.VISIBLE) {
            hiding = true
            animate().translationY(-height.toFloat()).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    hiding = false
                    translationX = 0f
                    translationY = 0f
                    setParentVisibility(visibility)
                }
            })
        } else {
            if (hiding) {
                hiding = false
                // The listener is cleared before cancelling because cancelling still runs
                // onAnimationEnd, and the old listener would then apply the pending hide.
                animate().setListener(null).cancel()
                translationX = 0f
                translationY = 0f
            }
            setParentVisibility(visibility)
        }
    }

}
