package com.baijiahulian.live.ui.interactive.speak.item

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.baijiahulian.live.ui.interactive.speak.SpeakPresenter
import com.baijiahulian.live.ui.utils.DensityUtils
import com.baijiahulian.live.ui.viewsupport.VideoRenderView
import com.zenberix.livecore.models.imodels.IMediaModel

/**
 * Another user on stage: plays the user's camera into the tile, or the voice alone under the
 * camera-off cover. A tap moves the tile between the queue and the full screen.
 */
class MediaItem(
    private val queueContainer: ViewGroup,
    private var mediaModel: IMediaModel,
    private val presenter: SpeakPresenter
) : Switchable {

    override val view = VideoRenderView(queueContainer.context)

    override val identity: String = mediaModel.user.userId

    override val isInQueue: Boolean
        get() = view.parent === queueContainer

    init {
        view.layoutParams = LinearLayout.LayoutParams(DensityUtils.dpToPx(view.context, 100f), DensityUtils.dpToPx(view.context, 76f))
        view.setName(mediaModel.user.name, "")
        view.setOnClickListener {
            if (isInQueue) presenter.showFullScreen(this) else presenter.hideFullScreen(this)
        }
    }

    fun bind(iMediaModel: IMediaModel) {
        mediaModel = iMediaModel
    }

    fun hasVideo(): Boolean = mediaModel.isVideoOn

    fun hasAudio(): Boolean = mediaModel.isAudioOn

    override fun switchToQueue() {
        presenter.hideFullScreen(this)
    }

    /**
     * Video on plays the stream into the tile; otherwise the cover shows and a voice still plays.
     */
    fun refresh() {
        val player = presenter.getRouter().getLiveRoom()?.player ?: return
        if (mediaModel.isVideoOn) {
            view.loadingView.visibility = View.GONE
            player.playVideo(identity, view.lpPlayerView)
        } else {
            view.showCameraOff()
            if (mediaModel.isAudioOn) player.playAudio(identity)
        }
    }
}
