/*
 * Shows the pictures and videos of one group, chosen by groupPosition from a list of groups, as
 * square thumbnails and opens a viewer on tap. Each bind sizes the cell, picks the video or gif
 * badge from the file extension, resolves a thumbnail path and loads it with Glide. A tapped video
 * opens the video viewer for that item alone. A tapped picture gathers the non-video media of
 * every group, converts them to viewer data and opens the picture viewer at the tapped item, with
 * session id and type taken from the owning fragment.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.ScreenUtil
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.search.data.ChattingMedia
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.fragment.SearchInSessionMessageFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionVideoActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import java.util.Locale

class PicAndVideoGroupAdapter(var context: Context, var data: List<PicAndVideoItem>, var groupPosition: Int, val fragment: SearchInSessionPicAndVideoFragment) :
    RecyclerView.Adapter<PicAndVideoGroupAdapter.PicAndVideoGroupViewHolder >() {

    /**
     * Side of each square cell, a quarter of the display width, so a 1080-pixel-wide screen gives
     * 270-pixel cells.
     */
    private val borderWidth = ScreenUtil.getDisplayWidth() / 4

    override fun getItemCount(): Int {
        // Only the group at groupPosition is counted, so item positions index that group's
        // imageInfo.
        return data[groupPosition].imageInfo.size
    }

    override fun onBindViewHolder(holder: PicAndVideoGroupViewHolder, position: Int) {
        holder.refresh(position)
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PicAndVideoGroupViewHolder {
        val view = LayoutInflater.from(container.context).inflate(R.layout.message_search_in_session_item_pic_and_video, container, false)
        return PicAndVideoGroupViewHolder(view)
    }

    inner class PicAndVideoGroupViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        private val container: FrameLayout = view.findViewById(R.id.root_view)
        private val imageIv: ImageView = view.findViewById(R.id.iv_image)
        private val videoTipLl: LinearLayout = view.findViewById(R.id.ll_video_tip)
        private val gifTv: TextView = view.findViewById(R.id.tv_gif)
        private val durationTv: TextView = view.findViewById(R.id.tv_duration)

        /**
         * Maps each media item to viewer data in order, so indices in the result match the input;
         * a missing file name becomes an empty string and a missing extension becomes jpg.
         */
        private fun convert(list: List<ChattingMedia>): List<WatchPictureData> {
            val list2 = ArrayList<WatchPictureData>()
            val size = list.size
            for (i in 0 until size) {
                list2.add(
                    WatchPictureData(
                        list[i].fileUrl,
                        list[i].fileSize,
                        (list[i].fileName) ?: "",
                        (list[i].extension) ?: "jpg",
                        list[i].idClient,
                        list[i].sessionTime,
                        fragment.sessionId,
                        fragment.sessionType
                    )
                )
            }
            return list2
        }

        /**
         * Walks every group, not only this adapter's, so the viewer can page through all pictures
         * of the list in group order.
         */
        private fun getPictureDataSource(): List<ChattingMedia> {
            val list = ArrayList<ChattingMedia>()
            val item = data.iterator()
            while (item.hasNext()) {
                item.next().imageInfo.forEach {
                    // message type 3 is a video, only pictures are collected
                    if (it.messageType != SearchInSessionMessageFragment.MESSAGE_TYPE_VIDEO) {
                        list.add(it)
                    }
                }
            }
            return list
        }

        private fun setClickListener(media: ChattingMedia) {
            // Set on every bind, which replaces the previous listener so that a recycled cell
            // opens the media it now shows.
            view.setOnClickListener {
                if (media.messageType == SearchInSessionMessageFragment.MESSAGE_TYPE_VIDEO) {
                    WatchSearchInSessionVideoActivity.start(context, media, fragment.sessionId, fragment.sessionType)
                } else {
                    val newSource = getPictureDataSource()

                    val pictureData = convert(newSource)
                    // The start index is the tapped item's place in the flattened list, so with
                    // groups of 2 and 3 pictures the first picture of the second group opens at
                    // index 2. The cast holds because convert builds an ArrayList.
                    WatchSearchInSessionPictureActivity.start(context, pictureData as ArrayList<WatchPictureData>, newSource.indexOf(media))
                }
            }
        }

        fun refresh(position: Int) {
            val layoutParams = container.layoutParams
            layoutParams.width = borderWidth
            layoutParams.height = borderWidth
            container.layoutParams = layoutParams

            val media = data[groupPosition].imageInfo[position]
            var originImagePath = ""

            // Lowercasing lets MP4 and GIF match as well, and a null extension falls to the last
            // branch.
            when (media.extension?.toLowerCase(Locale.getDefault())) {
                "mp4" -> {
                    videoTipLl.visibility = View.VISIBLE
                    gifTv.visibility = View.GONE
                    // This attachment is built only to derive the thumbnail URL from the video
                    // URL.
                    val videoAttachment = VideoAttachment()
                    videoAttachment.url = media.fileUrl
                    val videoDuration = media.duration
                    durationTv.text = TimeUtil.getVideoDuration(videoDuration)
                    originImagePath = videoAttachment.thumbUrl
                }
                "gif" -> {
                    videoTipLl.visibility = View.GONE
                    gifTv.visibility = View.VISIBLE
                    originImagePath = MessageHelper.getThumbUrlByOriginUrl(media.fileUrl)
                }
                else -> {
                    videoTipLl.visibility = View.GONE
                    gifTv.visibility = View.GONE
                    originImagePath = MessageHelper.getThumbUrlByOriginUrl(media.fileUrl)
                }
            }

            // A thumbnail already stored locally is read from its local path rather than the
            // remote one.
            if (MessageHelper.isThumbPicDownLoaded(originImagePath)) {
                originImagePath = MessageHelper.getThumbPicReadPath(originImagePath)
            }

            // Loading as a bitmap shows a gif as a still image, and the shared error options apply
            // if loading fails.
            Glide.with(context).asBitmap().load(originImagePath).apply(GlideUtils.getImageLoadErrorRequestOptions()).into(imageIv)
            setClickListener(media)
        }
    }
}
