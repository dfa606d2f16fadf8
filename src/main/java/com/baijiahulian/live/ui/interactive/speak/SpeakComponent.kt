/*
 * Lays out speaking participants as tiles in a queue container, with one full-screen item in a
 * background container behind them. SpeakPresenterImpl is built with this component as its
 * SpeakView and drives it through those callbacks. SpeakItemList keeps the items in order, and its
 * update returns ItemAction lists that applyItemActions replays onto the queue views. setRouter
 * must run before onStart, because it creates the lateinit pptItem and makes it the first
 * full-screen item. updateLocalSpeak handles the current user's own audio and video.
 */
package com.baijiahulian.live.ui.interactive.speak

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.live.ui.BaseComponent
import com.baijiahulian.live.ui.ComponentKey
import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.baijiahulian.live.ui.interactive.speak.item.LocalItem
import com.baijiahulian.live.ui.interactive.speak.item.MediaItem
import com.baijiahulian.live.ui.interactive.speak.item.PptItem
import com.baijiahulian.live.ui.interactive.speak.item.SpeakItem
import com.baijiahulian.live.ui.interactive.speak.item.Switchable
import com.baijiahulian.live.ui.interactive.speak.item.UserItem
import com.baijiahulian.live.ui.utils.DensityUtils
import com.zenberix.livecore.models.imodels.IMediaModel

class SpeakComponent(context: Context) : BaseComponent(context), SpeakView {

    private val rootView = LayoutInflater.from(context).inflate(LayoutIds.SPEAK, null, false) as RelativeLayout
    private val presenter = SpeakPresenterImpl(this)
    /**
     * Lookup by user id; the ItemActions returned by update are the view changes to apply.
     */
    private val itemList = SpeakItemList()

    private val queueContainer = rootView.findViewById<LinearLayout>(IdRes.SPEAK_QUEUE_CONTAINER)
    private val backgroundContainer = rootView.findViewById<FrameLayout>(IdRes.SPEAK_BACKGROUND_CONTAINER)

    /**
     * Queue tile size of 100 by 76 dp, converted to pixels; only addSwitchable uses it.
     */
    private val queueItemParams = LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 100f), DensityUtils.dpToPx(context, 76f))
    private val fullScreenParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

    /**
     * Set in setRouter, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var fullScreenItem: Switchable
    private lateinit var pptItem: PptItem

    override fun getKey(): ComponentKey {
        return ComponentKey.SPEAK_COMPONENT
    }

    override fun getContentView(): RelativeLayout {
        return rootView
    }

    private fun createSpeakItem(iMediaModel: IMediaModel): SpeakItem {
        val user = iMediaModel.user
        return UserItem(queueContainer, user, presenter)
    }

    private fun createLocalItem(): LocalItem {
        val localItem = LocalItem(queueContainer, presenter)
        // Registers the item for activity lifecycle events only when the host is an
        // AppCompatActivity; otherwise no observer is added.
        if (activity is AppCompatActivity)
            (activity as AppCompatActivity).lifecycle.addObserver(localItem)
        return localItem
    }

    private fun createMediaItem(iMediaModel: IMediaModel): MediaItem {
        return MediaItem(queueContainer, iMediaModel, presenter)
    }

    /**
     * Applied in list order. ADD inserts at value as the child index. FULLSCREEN casts the item to
     * Switchable and throws ClassCastException for any other item.
     */
    private fun applyItemActions(actions: List<ItemAction>) {
        for (action in actions) {
            when (action.action) {
                ActionType.ADD -> queueContainer.addView(action.speakItem.view, action.value)
                ActionType.REMOVE -> queueContainer.removeView(action.speakItem.view)
                ActionType.FULLSCREEN -> (action.speakItem as Switchable).switchToQueue()
            }
        }
    }

    /**
     * Relies on setRouter having created pptItem.
     */
    override fun onStart() {
        pptItem.start()
        presenter.subscribe()
    }

    override fun destroy() {
        super.destroy()
        presenter.destroy()
    }

    override fun addSpeaker(iMediaModel: IMediaModel) {
        val userId = iMediaModel.user.userId
        // A second add for the same user id is ignored.
        if (itemList.find(userId) == null) {
            val speakItem = createSpeakItem(iMediaModel)
            itemList.update(speakItem)
            queueContainer.addView(speakItem.view)
        }
    }

    override fun removeSpeaker(identity: String) {
        // An unknown identity does nothing.
        itemList.find(identity)?.let {
            itemList.update(it)
            queueContainer.removeView(it.view)
        }
    }

    override fun updateSpeaker(iMediaModel: IMediaModel) {
        var speakItem: SpeakItem? = itemList.find(iMediaModel.user.userId)
        // a plain user item gives way to a media item
        if (speakItem is UserItem) {
            removeSpeaker(speakItem.identity)
            speakItem = null
        }
        // A media item is only created while audio or video is on. Example: a user item with both
        // off is removed and nothing replaces it.
        if (speakItem == null && (iMediaModel.isVideoOn || iMediaModel.isAudioOn)) speakItem = createMediaItem(iMediaModel)
        if (speakItem is MediaItem) {
            speakItem.bind(iMediaModel)
            val shouldRemove = !speakItem.hasVideo() && !speakItem.hasAudio()
            // View changes run only when the item is not yet queued, or when both streams are gone
            // so it must leave. Otherwise the tile just refreshes in place.
            if (!speakItem.isInQueue || shouldRemove) {
                applyItemActions(itemList.update(speakItem))
            }
            speakItem.refresh()
        }
    }

    override fun setRouter(router: InteractiveRouter) {
        super.setRouter(router)
        presenter.attachRouter(router)
        // pptItem exists only from here on, which is why onStart must follow this call.
        this.pptItem = PptItem(presenter, activity)
        itemList.add(pptItem)
        fullScreenItem = pptItem
        backgroundContainer.addView(pptItem.view, fullScreenParams)
    }

    override fun getFullScreenItem(): Switchable {
        return fullScreenItem
    }

    override fun setFullScreenItem(switchable: Switchable) {
        fullScreenItem = switchable
        // Replaces the reference, and the new view is added last, so it draws above the earlier
        // children of the frame.
        backgroundContainer.addView(switchable.view, fullScreenParams)
    }

    override fun removeMediaView(userId: String) {
        val mediaItem = itemList[userId]
        // Only media items lose their tile here, and the list entry is kept.
        if (mediaItem is MediaItem) {
            queueContainer.removeView(mediaItem.view)
        }
    }

    override fun addSwitchable(switchable: Switchable) {
        // Inserting at the list index keeps the on-screen order the same as itemList.
        val position = itemList.indexOf(switchable)
        queueContainer.addView(switchable.view, position, queueItemParams)
    }

    fun suspendPptItem() {
        pptItem.pause()
    }

    fun resumePptItem() {
        pptItem.resume()
    }

    fun updateLocalSpeak(isVideoOn: Boolean, isAudioOn: Boolean) {
        val userId = presenter.getRouter().getLiveRoom().currentUser.userId
        var speakItem: SpeakItem? = itemList.find(userId)
        // The current user has no item yet.
        if (speakItem == null) {
            // nothing left to publish: stop a running publish
            if (!isAudioOn && !isVideoOn) {
                if (router.getLiveRoom().recorder.isPublishing)
                    router.getLiveRoom().recorder.stopPublishing()
                return
            }
            speakItem = createLocalItem().apply {
                setAudioOn(isAudioOn)
                setVideoOn(isVideoOn)
            }
        } else if (speakItem is LocalItem) {
            speakItem.setAudioOn(isAudioOn)
            speakItem.setVideoOn(isVideoOn)
        }
        applyItemActions(itemList.update(speakItem))
        // Publish state is applied after the view changes for this item.
        if (speakItem is LocalItem) {
            speakItem.applyPublishState()
        }
    }
}
