/*
 * Binds a list of live-room chat messages to a RecyclerView, using three row layouts for text,
 * emoji and image messages. getItemViewType picks the layout from each message's type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Each row's
 * coloured text comes from buildMessageText, which takes its colours from getSenderColor and
 * getRoleColor. Rows are recycled, so each bind resets listeners, images and link settings left
 * over from a previous message. The context must be an AppCompatActivity, because staff role
 * labels are read through that cast.
 */
package com.baijiahulian.live.ui.interactive.chat

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.ColorIds
import com.baijiahulian.live.ui.DrawableRes
import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds
import com.baijiahulian.live.ui.StringRes
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.valravia.android.zenberix_basesdk.util.DisplayUtils
import com.valravia.android.zenberix_basesdk.util.ImageLoader
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel

/**
 * Reads messageList at bind time and keeps no copy of it, so callers must notify the adapter after
 * they change that list.
 */
class ChatMessageAdapter(
    private val context: Context,
    private val messageList: List<IMessageModel>,
    private val router: InteractiveRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The three view-type codes returned by getItemViewType and matched in onCreateViewHolder must
     * stay distinct.
     */
    private var viewTypeText = 0
    private val viewTypeEmoji = 1
    private val viewTypeImage = 2

    // Returns level + 1 ideographic spaces
    private fun buildIndent(level: Int): String {
        val indent = StringBuilder("")
        for (i in 0..level) {
            indent.append("\u3000")
        }
        return indent.toString()
    }

    /**
     * Teacher and Assistant get the staff colour. A Student whose number equals the room's current
     * user number gets the self colour. Every other sender, including any other user type, gets
     * the other colour.
     */
    private fun getSenderColor(message: IMessageModel): Int {
        var senderColor: Int
        when (message.from.type) {
            LPConstants.LPUserType.Teacher, LPConstants.LPUserType.Assistant -> senderColor =
                ContextCompat.getColor(context, ColorIds.chat_name_staff)
            else -> if (message.from.type == LPConstants.LPUserType.Student && message.from.number == router.liveRoom.getCurrentUser().number) {
                senderColor = ContextCompat.getColor(context, ColorIds.chat_name_self)
            } else {
                senderColor = ContextCompat.getColor(context, ColorIds.chat_name_other)
            }
        }
        return senderColor
    }

    /**
     * Builds "name content" with colour spans: the sender colour on the name and the role colour
     * on the content. Staff names get leading ideographic spaces from buildIndent.
     */
    private fun buildMessageText(message: IMessageModel): SpannableString {
        var name = message.from.name
        // Names of 9 or more characters keep their first 8 characters plus "···". For example,
        // "Christopher" becomes "Christop···", which is 11 characters long; all span offsets below
        // use this shortened length.
        if (name.length >= 9) {
            name = name.substring(0, 8) + "···"
        }
        // Teacher uses 2 and Assistant uses 4. Any other type uses 0, but the staff branch below
        // is never reached for types other than Teacher and Assistant unless a type is neither
        // Student nor staff.
        var indent = 0
        when (message.from.type) {
            LPConstants.LPUserType.Teacher ->
                indent = 2
            LPConstants.LPUserType.Assistant ->
                indent = 4
            else ->
                indent = 0
        }
        // Content that both starts with "[" and ends with "]" is dropped, so such a message shows
        // only the name and a trailing space.
        val realText =
            if (message.content.startsWith("[") && message.content.endsWith("]")) "" else message.content
        return if (message.from
                .getType() === LPConstants.LPUserType.Student
        ) {
            // Worked example: name "Amy" and content "hi" give "Amy hi". The sender colour covers
            // 0..3 ("Amy"), and the role colour covers 3..6 (the space plus "hi").
            val text = "$name $realText"
            val spannableString = SpannableString(text)
            spannableString.setSpan(
                ForegroundColorSpan(getSenderColor(message)),
                0,
                name.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(getRoleColor(message.from.type)),
                name.length,
                name.length + realText.length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString
        } else {
            val text = buildIndent(indent) + name + " " + realText
            val spannableString = SpannableString(text)
            // The guard skips the leading span when indent is 0, because the end offset indent - 1
            // would be negative.
            if (indent - 1 >= 0) {
                spannableString.setSpan(
                    ForegroundColorSpan(getSenderColor(message)),
                    0,
                    indent - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            // These offsets count from indent, while buildIndent(indent) inserts indent + 1 spaces
            // before the name.
            spannableString.setSpan(
                ForegroundColorSpan(getSenderColor(message)),
                indent,
                name.length + indent + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(getRoleColor(message.from.type)),
                name.length + indent + 2,
                name.length + indent + realText.length + 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString
        }
    }

    /**
     * Only Teacher and Assistant content gets the staff content colour; all other types share the
     * other content colour.
     */
    fun getRoleColor(userType: LPConstants.LPUserType): Int {
        return if (userType === LPConstants.LPUserType.Teacher || userType === LPConstants.LPUserType.Assistant) {
            ContextCompat.getColor(context, ColorIds.chat_content_staff)
        } else ContextCompat.getColor(context, ColorIds.chat_content_other)
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    /**
     * A null messageType, or any type besides Text, Emoji and Image, falls back to the text
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val model = messageList[position]

        //消息类型
        val messageType = model.messageType

        //区分消息类型
        if (messageType != null) {
            when (messageType) {
                LPConstants.MessageType.Text -> return viewTypeText
                LPConstants.MessageType.Emoji -> return viewTypeEmoji
                LPConstants.MessageType.Image -> return viewTypeImage
                else -> {
                }
            }
        }
        return viewTypeText
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageList[position]

        // Each branch sets visibility, text and colour on every view it uses, because a recycled
        // holder still carries the previous message's state.
        if (holder is TextHolder) {
            // Only staff messages show the role label, coloured with the sender (staff) colour;
            // for everyone else the label is hidden.
            if (message.from.type === LPConstants.LPUserType.Teacher || message.from
                    .getType() === LPConstants.LPUserType.Assistant
            ) {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.setTextColor(getSenderColor(message))
                if (message.from.type === LPConstants.LPUserType.Teacher) {
                    holder.nameView.text = (context as AppCompatActivity).getString(StringRes.role_teacher)
                } else if (message.from.type === LPConstants.LPUserType.Assistant) {
                    holder.nameView.text = (context as AppCompatActivity).getString(StringRes.role_assistant)
                }
            } else {
                holder.nameView.visibility = View.GONE
            }

            holder.contentView.text = buildMessageText(message)
            holder.itemView.setBackgroundResource(DrawableRes.chat_item_background)
            if (message.from.type === LPConstants.LPUserType.Teacher || message.from
                    .getType() === LPConstants.LPUserType.Assistant
            ) {
                // Web and e-mail links are made clickable only in staff messages. Other rows clear
                // autoLinkMask so that a recycled view does not keep auto-linking.
                Linkify.addLinks(holder.contentView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
            } else {
                holder.contentView.autoLinkMask=0
            }
            holder.itemView.setBackgroundResource(DrawableRes.chat_item_background)
        } else if (holder is EmojiHolder) {
            holder.nameView.setTextColor(getSenderColor(message))
            if (message.from.type === LPConstants.LPUserType.Teacher) {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text =
                    (context as AppCompatActivity).resources.getString(StringRes.role_teacher)
            } else if (message.from.type === LPConstants.LPUserType.Assistant) {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = (context as AppCompatActivity).getString(StringRes.role_assistant)
            } else {
                holder.nameView.visibility = View.GONE
            }

            holder.contentView.text = buildMessageText(message)
            // Clears the previous image first, so a recycled row shows nothing while the new emoji
            // loads or when its URL is empty.
            holder.emojiView.setImageDrawable(null)
            if (!TextUtils.isEmpty(message.url)) {
                // Only URLs ending in ".gif" (loaded as animated) or ".png" are loaded, into a
                // 50dp by 50dp target. Any other extension leaves the view empty.
                if (message.url.endsWith(".gif")) {
                    ImageLoader.loadImageAsGif(
                        context, message.url, DisplayUtils.dip2px(
                            context, 50.0f
                        ), DisplayUtils.dip2px(
                            context, 50.0f
                        ), holder.emojiView
                    )
                } else if (message.url.endsWith(".png")) {
                    ImageLoader.loadImageWithSize(
                        context, message.url, DisplayUtils.dip2px(
                            context, 50.0f
                        ), DisplayUtils.dip2px(
                            context, 50.0f
                        ), holder.emojiView
                    )
                }
            }
            holder.itemView.setBackgroundResource(DrawableRes.chat_item_background)
        } else if (holder is ImageHolder) {
            // Drops the click listener left from the previous binding before the row is refilled;
            // a new one is attached at the end of this branch.
            holder.imageView.setOnClickListener(null)
            holder.contentView.text = buildMessageText(message)
            holder.nameView.setTextColor(getSenderColor(message))
            if (message.from.type === LPConstants.LPUserType.Teacher) {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = (context as AppCompatActivity).getString(StringRes.role_teacher)
            } else if (message.from.type === LPConstants.LPUserType.Assistant) {
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = (context as AppCompatActivity).getString(StringRes.role_assistant)
            } else {
                holder.nameView.visibility = View.GONE
            }

            // Sets the base text colour; the colour spans from buildMessageText still take
            // precedence over it inside their ranges.
            holder.contentView.setTextColor(getRoleColor(message.from.getType()))
            // Footer and badge are always hidden for image rows.
            holder.footerView.visibility = View.GONE
            holder.badgeView.visibility = View.GONE
            ImageLoader.loadImage(context, message.url, holder.imageView)
            holder.itemView.setBackgroundResource(DrawableRes.chat_item_background)
            // Tapping the picture passes its URL to router.openUrl. The lambda captures this
            // position's message, which is why the listener is reset on every bind.
            holder.imageView.setOnClickListener {
                router.openUrl(
                    message.url
                )
            }
        }
    }

    /**
     * An unrecognised viewType also inflates the text layout, matching the fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // 不同类型返回不同的ViewHolder
        return if (viewType == viewTypeText) {
            val view: View = LayoutInflater.from(context)
                .inflate(LayoutIds.chat_text, parent, false)
            TextHolder(view)
        } else if (viewType == viewTypeEmoji) {
            val view: View = LayoutInflater.from(context)
                .inflate(LayoutIds.chat_emoji, parent, false)
            EmojiHolder(view)
        } else if (viewType == viewTypeImage) {
            val view: View = LayoutInflater.from(context)
                .inflate(LayoutIds.chat_image, parent, false)
            ImageHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(LayoutIds.chat_text, parent, false)
            TextHolder(view)
        }
    }

    /**
     * Each holder looks up its views once when it is created. Its layout must contain these ids
     * with these view classes, or the casts fail.
     */
    private class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView = itemView.findViewById<View>(IdRes.chat_text_content) as TextView
        val nameView: TextView = itemView.findViewById<View>(IdRes.chat_text_role) as TextView

    }

    /**
     * Beyond the text holder's views, this holder adds the picture, plus a footer and a badge that
     * onBindViewHolder always hides.
     */
    private class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<View>(IdRes.chat_image_role) as TextView
        val contentView: TextView = itemView.findViewById<View>(IdRes.chat_image_content) as TextView
        val imageView: ImageView = itemView.findViewById<View>(IdRes.chat_image_picture) as ImageView
        val footerView: TextView = itemView.findViewById<View>(IdRes.chat_image_footer) as TextView
        val badgeView: TextView = itemView.findViewById<View>(IdRes.chat_image_badge) as TextView
    }

    /**
     * Holds a role label, the message text, and a fixed-size emoji image loaded by URL.
     */
    private class EmojiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<View>(IdRes.chat_emoji_role) as TextView
        val contentView: TextView = itemView.findViewById<View>(IdRes.chat_emoji_content) as TextView
        val emojiView: ImageView = itemView.findViewById<View>(IdRes.chat_emoji_picture) as ImageView
    }
}
