/*
 * Tracks the remote audio and video streams of each user in a room and ties them to on-screen
 * players. Room callbacks (source added, stream created, stream removed) and caller requests
 * (playVideo, playAudio, close*) can arrive in either order. Each Stream therefore carries an
 * AVState that records how far it has come. A request made before the source exists leaves a
 * Played placeholder, and a later callback completes it by asking the room for the stream or by
 * binding it to the cached PlayerView. remoteStreams and renderCache, both keyed by user id, are
 * the state these methods read and edit, and volume, first-frame and caton events reach
 * subscribers through ReplaySubjects.
 */
package com.zenberix.live.infs.av.xstream

import android.text.TextUtils
import com.google.gson.Gson
import com.shijie.rendermanager.RenderManager
import com.shijie.rendermanager.videoRender.VideoView
import com.shijie.room.Room
import com.zenberix.live.infs.av.Player
import com.zenberix.live.infs.av.model.UserVolume
import com.zenberix.live.infs.av.view.PlayerView
import com.zenberix.live.infs.av.xstream.model.AVState
import com.zenberix.live.infs.av.xstream.model.Stream
import com.zenberix.live.infs.av.xstream.model.StreamSetting
import com.zenberix.live.infs.av.xstream.model.StreamType
import com.zenberix.live.infs.av.xstream.view.XSRenderContainer
import com.zenberix.live.infs.av.xstream.view.XSVideoView
import com.zenberix.live.infs.log.ZenbeRixLog
import io.reactivex.subjects.ReplaySubject

class XStreamPlayerImpl(private var room: Room, private var renderManager: RenderManager) : Player {

    /**
     * Every stream known for a user id, with audio and video mixed in one list. The
     * find*StreamsById helpers filter it into fresh lists, so removals must go through this map's
     * lists, while state changes on the shared Stream objects take effect everywhere.
     */
    private val remoteStreams = HashMap<String, MutableList<Stream>>()

    /**
     * PlayerViews requested per user id, kept so that a video stream created after playVideo can
     * find its view by type in onRemoteVideoStreamCreated.
     */
    private val renderCache = HashMap<String, MutableList<PlayerView>>()

    /**
     * create() keeps unbounded history, so each new subscriber receives every user id emitted so
     * far.
     */
    private var publishSubjectOfFirstFrameReceive = ReplaySubject.create<String>()

    /**
     * With a size of 1, a late subscriber receives only the most recent volume change.
     */
    private var publishSubjectOfVolumeChange = ReplaySubject.createWithSize<UserVolume>(1)

    /**
     * Also unbounded: every caton value is replayed to late subscribers.
     */
    private var publishSubjectOfVideoCaton = ReplaySubject.create<Int>()

    /**
     * Parses the JSON setting sent with a remote video source. Any exception falls back to a
     * default StreamSetting, so a malformed string does not abort the calling callback.
     */
    private fun analysisStreamSetting(userSetting: String): StreamSetting {
        return try {
            val gson = Gson()
            gson.fromJson<StreamSetting>(userSetting, StreamSetting::class.java)
        } catch (e: Exception) {
            StreamSetting()
        }
    }

    /**
     * Stores the scale on every remote video stream, including placeholders without an id, so
     * later requests in playVideo or onRemoteVideoSourceAdded reuse it. Only streams that already
     * have an id are sent to the room now.
     */
    override fun changeAllRemoveVideoStreamScale(widthScale: Float, heightScale: Float) {
        for (map in remoteStreams) {
            for (stream in map.value) {
                if (stream.streamType == StreamType.Video) {
                    stream.widthScale = widthScale
                    stream.heightScale = heightScale
                    if (!TextUtils.isEmpty(stream.streamId)) {
                        room.requestVideoStreamWidthScale(stream.streamId, widthScale, heightScale)
                    }
                }
            }
        }
    }

    /**
     * Same as the method above but limited to one user's video streams; a user with none is
     * ignored.
     */
    override fun changeRemoteStreamScale(userId: String, widthScale: Float, heightScale: Float) {
        val streams = findVideoStreamsById(remoteStreams, userId)
        if (streams != null) {
            for (stream in streams) {
                if (stream.streamType == StreamType.Video) {
                    stream.widthScale = widthScale
                    stream.heightScale = heightScale
                    if (!TextUtils.isEmpty(stream.streamId)) {
                        room.requestVideoStreamWidthScale(stream.streamId, widthScale, heightScale)
                    }
                }
            }
        }
    }

    override fun closeAV(userId: String) {
        ZenbeRixLog.d(Tag, "closeAV userId : $userId")
        // Views are torn down before streams are rejected. The as cast throws if a cached
        // renderView is not a VideoView.
        val views = renderCache[userId]
        if (views != null) {
            for (i in views.indices) {
                val renderView = views[i].renderView ?: continue
                renderView as VideoView
                unBindRender(renderView)
                destroyRender(renderView)
            }
        }
        // Both audio and video are rejected here; placeholders with an empty id have nothing to
        // reject and are skipped.
        val remoteStreams = this.remoteStreams[userId]
        if (remoteStreams != null) {
            for (i in remoteStreams.indices) {
                if (!TextUtils.isEmpty(remoteStreams[i].streamId)) {
                    if (remoteStreams[i].streamType == StreamType.Video) {
                        room.rejectVideoStream(remoteStreams[i].streamId)
                    } else if (remoteStreams[i].streamType == StreamType.Audio) {
                        room.rejectAudioStream(remoteStreams[i].streamId)
                    }
                }
            }
        }
        // Dropping both entries means a later playVideo or playAudio for this user starts again
        // from a new placeholder.
        renderCache.remove(userId)
        this.remoteStreams.remove(userId)
        print(this.remoteStreams, userId)
    }

    override fun closeAudio(userId: String) {
        ZenbeRixLog.d(Tag, "closeAudio userId : $userId")
        val remoteStreams = this.remoteStreams[userId]
        if (remoteStreams != null) {
            // Walks backwards so that removeAt(i) does not shift entries still to be visited. The
            // user's video streams stay untouched.
            for (i in remoteStreams.indices.reversed()) {
                if (!TextUtils.isEmpty(remoteStreams[i].streamId) && remoteStreams[i].streamType == StreamType.Audio) {
                    room.rejectAudioStream(remoteStreams[i].streamId)
                    remoteStreams.removeAt(i)
                }
            }
        }
        print(this.remoteStreams, userId)
    }

    override fun closeVideo(userId: String, view: PlayerView) {
        ZenbeRixLog.d(Tag, "closeVideo userId : $userId | view instance : $view")
        val views = renderCache[userId]
        if (views != null) {
            // Views are matched by tag rather than identity, so every cached view with the same
            // tag as the argument is unbound, destroyed and dropped.
            for (i in views.indices.reversed()) {
                val renderView = views[i].renderView ?: continue
                if (renderView.tag == view.tag) {
                    renderView as VideoView
                    unBindRender(renderView)
                    destroyRender(renderView)
                    views.removeAt(i)
                }
            }
        }
        val remoteStreams = this.remoteStreams[userId]
        if (remoteStreams != null) {
            for (i in remoteStreams.indices.reversed()) {
                if (!TextUtils.isEmpty(remoteStreams[i].streamId)) {
                    // A video stream is rejected when its sourceType equals the view's tag, the
                    // same key used to pick views above.
                    if (remoteStreams[i].streamType == StreamType.Video && remoteStreams[i].sourceType == view.tag) {
                        room.rejectVideoStream(remoteStreams[i].streamId)
                        remoteStreams.removeAt(i)
                    }
                }
            }
        }
        print(this.remoteStreams, userId)
    }

    override fun getObservableOfFirstFrameReceived(): ReplaySubject<String> {
        return publishSubjectOfFirstFrameReceive
    }

    override fun getObservableOfVideoCaton(): ReplaySubject<Int> {
        return publishSubjectOfVideoCaton
    }

    override fun getObservableOfVolumeChange(): ReplaySubject<UserVolume> {
        return publishSubjectOfVolumeChange
    }

    /**
     * True only when the user has at least one audio stream and each one is Played or
     * StreamPlaying. A Played placeholder counts, so a pending request already reads as playing.
     */
    override fun isAudioPlaying(userId: String): Boolean {
        val audioStreamsById = findAudioStreamsById(remoteStreams, userId)
        if (audioStreamsById != null) {
            for (i in audioStreamsById.indices) {
                if (audioStreamsById[i].streamState != AVState.StreamPlaying && audioStreamsById[i].streamState != AVState.Played) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Same rule for video: false when there are no video streams, and Played placeholders count as
     * playing.
     */
    override fun isVideoPlaying(userId: String): Boolean {
        val videoStreamsById = findVideoStreamsById(remoteStreams, userId)
        if (videoStreamsById != null) {
            for (i in videoStreamsById.indices) {
                if (videoStreamsById[i].streamState != AVState.StreamPlaying && videoStreamsById[i].streamState != AVState.Played) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun mute() {
        room.muteAllRemoteAudio()
    }

    /**
     * 第一帧
     */
    fun onFirstVideoFrameReceived(userId: String) {
        publishSubjectOfFirstFrameReceive.onNext(userId)
    }

    /**
     * 远端音源流被添加
     */
    fun onRemoteAudioSourceAdded(userId: String, streamId: String) {
        // If audio was already requested (Played) or is live, the new id is requested at once and
        // marked StreamPlaying. Otherwise the id is only stored as StreamAdded until playAudio
        // asks for it. Every audio stream of the user receives the same streamId.
        run {
            val audioStreamsById = findAudioStreamsById(remoteStreams, userId)
            if (audioStreamsById != null) {
                for (i in audioStreamsById.indices) {
                    if (audioStreamsById[i].streamState == AVState.Played || audioStreamsById[i].streamState == AVState.StreamPlaying) {
                        audioStreamsById[i].streamId = streamId
                        room.requestAudioStream(streamId)
                        audioStreamsById[i].streamState = AVState.StreamPlaying
                    } else {
                        audioStreamsById[i].streamId = streamId
                        audioStreamsById[i].streamState = AVState.StreamAdded
                    }
                }
            } else {
                // No prior request: the source is registered so that a later playAudio finds it in
                // StreamAdded.
                val stream = Stream(streamId, AVState.StreamAdded)
                stream.streamType = StreamType.Audio
                putAnStream(remoteStreams, userId, stream)
            }
        }
        print(remoteStreams, userId)
    }

    fun onRemoteAudioSourceRemoved(userId: String, streamId: String) {
    }

    fun onRemoteVideoSourceAdded(userId: String, streamId: String, userSetting: String) {
        val setting = analysisStreamSetting(userSetting)
        val videoStreamsById = findVideoStreamsById(remoteStreams, userId)
        if (videoStreamsById != null) {
            var updated = false
            for (i in videoStreamsById.indices) {
                // A stream matches when it has no sourceType yet or the same one as the setting.
                // For example, a placeholder left by playVideo with view type A takes the id of a
                // source whose setting says A, but not one that says B.
                if (videoStreamsById[i].sourceType == null || videoStreamsById[i].sourceType == setting.sourceType) {
                    videoStreamsById[i].streamId = streamId

                    // StreamNull becomes StreamAdded and waits for playVideo. A pending Played or
                    // a live stream is requested at once with its stored scale, and its state is
                    // left for onRemoteVideoStreamCreated to advance.
                    if (videoStreamsById[i].streamState == AVState.StreamNull) {
                        videoStreamsById[i].streamState = AVState.StreamAdded
                    } else if (videoStreamsById[i].streamState == AVState.Played || videoStreamsById[i].streamState == AVState.StreamPlaying) {
                        room.requestVideoStreamWidthScale(streamId, videoStreamsById[i].widthScale, videoStreamsById[i].heightScale)
                    }

                    fillStreamSettingToStream(setting, videoStreamsById[i])
                    updated = true
                }
            }
            // No existing video stream matched the source type, so the source is kept as a
            // separate StreamAdded entry.
            if (!updated) {
                val added = Stream(streamId, AVState.StreamAdded)
                added.streamType = StreamType.Video
                fillStreamSettingToStream(setting, added)
                putAnStream(remoteStreams, userId, added)
            }
        } else {
            val stream = Stream(streamId, AVState.StreamAdded)
            stream.streamType = StreamType.Video
            fillStreamSettingToStream(setting, stream)
            putAnStream(remoteStreams, userId, stream)
        }
        print(remoteStreams, userId)
    }

    fun onRemoteVideoStreamCreated(userId: String, streamId: String, userSetting: String) {
        val setting = analysisStreamSetting(userSetting)
        var currentStream: Stream?
        val videoStreamsById = findVideoStreamsById(remoteStreams, userId)
        if (videoStreamsById != null) {
            // Only streams whose id equals the created one are touched. If the user has video
            // streams but none carries this id, the event changes nothing.
            for (i in videoStreamsById.indices) {
                currentStream = videoStreamsById[i]
                if (currentStream.streamId == streamId) {
                    // A pending request binds now, provided a cached view of the setting's
                    // sourceType exists. Without one, continue skips the rest, so the stream stays
                    // Played and its settings are not refreshed.
                    if (currentStream.streamState == AVState.Played) {
                        val viewById = findViewById(renderCache, userId, setting.sourceType)
                        if (viewById == null || viewById.type != setting.sourceType) {
                            continue
                        }
                        bindRenderWithStream(viewById, currentStream)
                        currentStream.streamState = AVState.StreamPlaying
                    } else if (currentStream.streamState == AVState.StreamAdded) {
                        currentStream.streamState = AVState.StreamCreated
                    }
                    fillStreamSettingToStream(setting, currentStream)
                }
            }
        } else {
            // No earlier source event for this user: the stream is recorded as already created,
            // with its source details.
            val stream = Stream(streamId, AVState.StreamCreated, setting.sourceType, setting.sourceLocation)
            stream.streamType = StreamType.Video
            putAnStream(remoteStreams, userId, stream)
        }

        print(remoteStreams, userId)
    }

    fun onRemoteVideoStreamRemoved(userId: String, streamId: String) {
        val streams = remoteStreams[userId]
        val renders = renderCache[userId]
        var currentStream: Stream?

        var sourceType: String? = null

        if (streams != null) {
            // Removes every video entry with this id and remembers its sourceType as a string.
            // Each cached view whose type equals that string is then unbound and dropped from the
            // cache. No reject call is sent to the room here.
            for (i in streams.indices.reversed()) {
                currentStream = streams[i]
                if (currentStream.streamId == streamId && currentStream.streamType == StreamType.Video) {
                    sourceType = currentStream.sourceType.toString()
                    streams.removeAt(i)
                }
            }
        }

        if (renders != null && sourceType != null) {
            for (i in renders.indices.reversed()) {
                if (renders[i].type == sourceType) {
                    (renders[i].renderView as? VideoView)?.let { unBindRender(it) }
                    renders.removeAt(i)
                }
            }
        }
    }

    fun onRemoteVideoStreamUpdated(userId: String, streamId: String, userSetting: String) {
    }

    fun onStreamVideoCaton(haha: Int) {
        publishSubjectOfVideoCaton.onNext(haha)
    }

    fun onUsersVolumeChanged(volume: UserVolume) {
        publishSubjectOfVolumeChange.onNext(volume)
    }

    override fun playAudio(userId: String) {
        // The whole request is skipped when every audio stream is already Played or live.
        if (!isAudioPlaying(userId)) {
            ZenbeRixLog.d(Tag, "playAudio userId : $userId")
            run {
                val streams = findAudioStreamsById(remoteStreams, userId)
                if (streams != null) {
                    for (stream in streams) {
                        // Only announced sources are requested. If streams exist but none is
                        // StreamAdded, nothing happens.
                        if (stream.streamState == AVState.StreamAdded) {
                            room.requestAudioStream(stream.streamId)
                            stream.streamState = AVState.StreamPlaying
                        }
                    }
                } else {
                    // No source yet: a Played placeholder without an id records the request for
                    // onRemoteAudioSourceAdded to complete.
                    val stream = Stream(streamState = AVState.Played, streamType = StreamType.Audio)
                    putAnStream(remoteStreams, userId, stream)
                }
            }
        }
    }

    override fun playVideo(userId: String, view: PlayerView) {
        // When isVideoPlaying is true the whole call is skipped, including caching the view, so
        // another view for the same user is not registered then.
        if (!isVideoPlaying(userId)) {
            ZenbeRixLog.d(Tag, "playVideo userId : $userId | render instance : $view")
            run {
                val streams = findVideoStreamsById(remoteStreams, userId)
                // The view is cached before the loop so that onRemoteVideoStreamCreated can find
                // it by type if the stream arrives later.
                putViewById(renderCache, userId, view)
                if (streams != null) {
                    for (stream in streams) {
                        // There are two paths. A created stream binds immediately if its
                        // sourceType equals the view's type. An announced stream is requested with
                        // its stored scale and set to Played, and it finishes when
                        // onRemoteVideoStreamCreated binds it.
                        if (stream.streamState == AVState.StreamCreated) {
                            if (stream.sourceType == view.type) {
                                bindRenderWithStream(view, stream)
                                stream.streamState = AVState.StreamPlaying
                            }
                        } else if (stream.streamState == AVState.StreamAdded) {
                            room.requestVideoStreamWidthScale(stream.streamId, stream.widthScale, stream.heightScale)
                            stream.streamState = AVState.Played
                        }
                    }
                } else {
                    // No source yet: the placeholder carries the view's type so that
                    // onRemoteVideoSourceAdded can match the incoming source by sourceType.
                    val stream = Stream(streamState = AVState.Played, sourceType = view.type, streamType = StreamType.Video)
                    putAnStream(remoteStreams, userId, stream)
                }
            }
        }
        print(remoteStreams, userId)
    }

    override fun release() {
        // Completing the subject sends onComplete to its current and future subscribers after the
        // replayed ids.
        publishSubjectOfFirstFrameReceive.onComplete()
    }

    override fun unMute() {
        room.unMuteAllRemoteAudio()
    }

    /**
     * A null stream leaves nothing changed; otherwise both source fields are overwritten, even
     * with nulls from a default setting.
     */
    private fun fillStreamSettingToStream(setting: StreamSetting, stream: Stream?) {
        stream?.sourceType = setting.sourceType
        stream?.sourceLocation = (setting.sourceLocation)
    }

    private fun print(remoteStreams: HashMap<String, MutableList<Stream>>, userId: String) {
        // Only compares the keys; produces no output.
        for (streams in remoteStreams) {
            for (i in streams.value.indices) {
                if (streams.key == userId) {
                }
            }
        }
    }

    /**
     * Appends the stream to the user's list, creating a one-element list for the user's first
     * stream; insertion order is kept.
     */
    private fun putAnStream(remoteStreams: java.util.HashMap<String, MutableList<Stream>>, userId: String, stream: Stream) {
        val streams = this.remoteStreams[userId]
        if (streams != null) {
            streams.add(stream)
        } else {
            this.remoteStreams.put(userId, mutableListOf(stream))
        }
    }

    /**
     * Adds the view unless the list already contains an equal one, so repeated playVideo calls
     * with the same view do not duplicate it.
     */
    private fun putViewById(renderCache: HashMap<String, MutableList<PlayerView>>, userId: String, view: PlayerView) {
        val views = renderCache[userId]
        if (views != null) {
            if (views.size == 0) {
                views.add(view)
            } else {

                if (!views.contains(view)) {
                    views.add(view)
                }
            }
        } else {
            val newViews = mutableListOf<PlayerView>(view)
            this.renderCache.put(userId, newViews)
        }
    }

    /**
     * Returns a new list of the user's audio streams, or null when there are none, so callers
     * treat a missing entry and a video-only list alike.
     */
    private fun findAudioStreamsById(remoteStreams: HashMap<String, MutableList<Stream>>, userId: String): MutableList<Stream>? {
        val result = mutableListOf<Stream>()
        val streams = remoteStreams[userId]
        if (streams != null)
            for (i in streams.indices)
                if (streams[i].streamType == StreamType.Audio)
                    result.add(streams[i])

        if (result.size <= 0) return null
        return result
    }

    /**
     * Returns the first cached view whose type equals the given one. A null type matches a view
     * whose type is also null.
     */
    private fun findViewById(renderCache: HashMap<String, MutableList<PlayerView>>, userId: String, type: String?): PlayerView? {
        val views = renderCache[userId]
        if (views != null) {
            for (i in views.indices) {
                if (views[i].type == type) {
                    return views[i]
                }
            }
        }
        return null
    }

    /**
     * Video counterpart of findAudioStreamsById, with the same rule of returning null when the
     * list is empty.
     */
    private fun findVideoStreamsById(remoteStreams: HashMap<String, MutableList<Stream>>, userId: String): MutableList<Stream>? {
        val result = mutableListOf<Stream>()
        val streams = remoteStreams[userId]
        if (streams != null)
            for (i in streams.indices)
                if (streams[i].streamType == StreamType.Video)
                    result.add(streams[i])

        if (result.size <= 0) return null
        return result
    }

    private fun generateVideoView(renderView: PlayerView): VideoView {
        // The container with one XSVideoView is built only when the PlayerView has no children, so
        // binding again reuses the existing render. The final cast expects renderView to be a
        // VideoView.
        if (renderView.childCount == 0) {
            val renderContainer = XSRenderContainer(renderView.context)
            renderContainer.addRender(XSVideoView(renderView.context))
            renderView.addRenderContainer(renderContainer)
        }
        return renderView.renderView as VideoView
    }

    private fun bindRenderWithStream(renderView: PlayerView?, stream: Stream) {
        ZenbeRixLog.d(Tag, "bindRenderWithStream  render instance: $renderView | stream : $stream")
        // A null view is logged and then ignored. Otherwise the view's render is bound to the
        // stream id through the RenderManager.
        renderView ?: return
        val videoView = generateVideoView(renderView)
        renderManager.bindRenderWithStream(videoView, stream.streamId)
    }

    private fun destroyRender(render: VideoView?) {
        ZenbeRixLog.d(Tag, "destroyRender render instance: $render")
        // closeAV and closeVideo call this after unBindRender, so the render is detached from its
        // stream before it is destroyed.
        renderManager.destroyRender(render)
    }

    private fun unBindRender(renderView: VideoView?) {
        ZenbeRixLog.d(Tag, "unBindRender render instance: $renderView")
        renderManager.unbindRenderWithStream(renderView)
    }

    companion object {
        /**
         * AV流日志Tag
         */
        private const val Tag = "XStreamEngine"
    }
}
