package com.baijiahulian.live.ui.interactive.speak

import android.view.ViewGroup
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.baijiahulian.live.ui.interactive.speak.item.Switchable
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Follows the room's speak queue for the speak component: the speakers on stage and their media
 * changes (the user's own tile follows the controller instead), raised hands and their answers,
 * and which tile holds the full screen.
 */
class SpeakPresenterImpl(private val view: SpeakView) : SpeakPresenter {

    private lateinit var router: InteractiveRouter
    /** The tile that holds the full screen when no speaker does: the PPT. */
    private var background: Switchable? = null
    private val disposables = CompositeDisposable()

    fun attachRouter(router: InteractiveRouter) {
        this.router = router
    }

    override fun getRouter(): InteractiveRouter = router

    override fun subscribe() {
        background = view.getFullScreenItem()
        val liveRoom = router.getLiveRoom()
        val speakQueueVM = liveRoom.speakQueueVM
        val selfId = liveRoom.currentUser.userId
        disposables.add(speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { list -> list.filter { it.user.userId != selfId }.forEach { view.updateSpeaker(it) } }))
        disposables.add(Observable.merge(speakQueueVM.observableOfMediaNew, speakQueueVM.observableOfMediaChange)
            .filter { it.user.userId != selfId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { view.updateSpeaker(it) }))
        disposables.add(speakQueueVM.observableOfMediaClose
            .filter { it.user.userId != selfId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // a speaker who left the room is closed with the queue's last state: nothing is on now
                if (it is LPResRoomActiveUserModel) {
                    it.audioOn = false
                    it.videoOn = false
                }
                view.updateSpeaker(it)
            }))
        disposables.add(speakQueueVM.observableOfSpeakApply
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { view.addSpeaker(it) }))
        disposables.add(speakQueueVM.observableOfSpeakResponse
            .filter { it.user.userId != selfId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { view.removeSpeaker(it.user.userId) }))
        // the speakers already on stage
        speakQueueVM.requestActiveUsers()
    }

    override fun destroy() {
        disposables.clear()
    }

    override fun stopSpeaker(identity: String) {
        router.getLiveRoom().speakQueueVM.closeOtherSpeak(identity)
    }

    override fun agreeSpeakApply(targetId: String) {
        router.getLiveRoom().speakQueueVM.agreeSpeakApply(targetId)
    }

    override fun disagreeSpeakApply(targetId: String) {
        router.getLiveRoom().speakQueueVM.disagreeSpeakApply(targetId)
    }

    override fun getFullScreenItem(): Switchable? = view.getFullScreenItem()

    /**
     * The tile in the full screen goes back to its place in the queue, then the given one leaves
     * the queue for the full screen.
     */
    override fun showFullScreen(switchable: Switchable) {
        val current = view.getFullScreenItem() ?: return
        if (current === switchable) return
        (current.view.parent as? ViewGroup)?.removeView(current.view)
        view.addSwitchable(current)
        (switchable.view.parent as? ViewGroup)?.removeView(switchable.view)
        view.setFullScreenItem(switchable)
    }

    /** The PPT takes the full screen back from the given tile. */
    override fun hideFullScreen(switchable: Switchable) {
        val ppt = background ?: return
        if (view.getFullScreenItem() === switchable && switchable !== ppt) showFullScreen(ppt)
    }
}
