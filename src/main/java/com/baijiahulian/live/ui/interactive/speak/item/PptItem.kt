package com.baijiahulian.live.ui.interactive.speak.item

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.baijiahulian.live.ui.interactive.speak.SpeakPresenter
import com.zenberix.livecore.viewmodels.PPTVM
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel

/**
 * The room's document: the page the teacher shows, with its number. It holds the full screen
 * while no speaker does; pause stops following the pages and resume follows them again.
 */
class PptItem(private val presenter: SpeakPresenter, activity: Activity) : Switchable, PPTVM.LPPPTFragmentInterface {

    override val view = FrameLayout(activity)

    override val identity: String = "ppt"

    override val isInQueue: Boolean
        get() = presenter.getFullScreenItem() !== this

    private val pageImage = ImageView(activity)
    private val pageText = TextView(activity)
    private var pptVM: PPTVM? = null
    private var docs: List<LPDocListViewModel.DocModel> = emptyList()
    private var page = 0

    init {
        view.setBackgroundColor(Color.WHITE)
        view.addView(pageImage, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.addView(pageText, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        view.setOnClickListener {
            if (isInQueue) presenter.showFullScreen(this)
        }
    }

    fun start() {
        pptVM = presenter.getRouter().getLiveRoom().newPPTVM(this)
        pptVM?.start()
    }

    fun pause() {
        pptVM?.stop()
    }

    fun resume() {
        pptVM?.start()
    }

    /** The PPT is the full screen's own tile: it leaves the full screen only for a speaker. */
    override fun switchToQueue() {
        presenter.hideFullScreen(this)
    }

    override fun setDocList(lists: List<LPDocListViewModel.DocModel>) {
        docs = lists
        showPage()
    }

    override fun updatePage(page: Int, smooth: Boolean) {
        this.page = page
        showPage()
    }

    override fun setMaxPage(pages: Int) {
    }

    private fun showPage() {
        val doc = docs.getOrNull(page) ?: return
        pageText.text = "${page + 1}/${docs.size}"
        if (!doc.url.isNullOrEmpty()) Glide.with(view).load(doc.url).into(pageImage)
    }
}
