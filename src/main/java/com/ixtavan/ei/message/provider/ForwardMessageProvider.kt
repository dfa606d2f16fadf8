/*
 * Implements the forward-message service registered with ARouter. It forwards images and link
 * cards through ForwardBottomDialog, shares links to WeChat and adds messages to the collection.
 * Incoming text is parsed with fastjson into a PicturesMessageBean. When parsing fails or fields
 * are blank, link preview metadata is fetched asynchronously through SystemShareHelper to fill the
 * gaps. Because the results arrive in ResponseListener callbacks, the dialog or WeChat share can
 * happen after the calling method returns. Where no image is known, a favicon URL built from the
 * link's scheme and host is used.
 */
package com.ixtavan.ei.message.provider

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.provider.IForwardMessageProvider
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.share.SystemShareHelper
import com.ixtavan.ei.wxapi.WXShareUtil
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.CollectionHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.common.ui.dialog.ForwardBottomDialog
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener

import com.alibaba.fastjson.JSON

import java.io.File
import java.util.Locale

/**
 * 消息转发服务
 */
@Route(path = "/message/forward_message/fromweb")
class ForwardMessageProvider : IForwardMessageProvider {

    override fun init(context: Context) {

    }

    /**
     * A missing file is ignored without any message. The image message is built for the current
     * account as a P2P session, and the file's absolute path is stored in its extension.
     */
    override fun forwardEngagementImageMessage(context: Activity, file: File) {
        if (file.exists()){
            val message = MessageBuilder.createImageMessage(NimUIKit.getAccount(), SessionTypeEnum.P2P, file,
                file.name)
            MessageHelper.saveLocalPathToExtension(message, file.absolutePath)
            ForwardBottomDialog.forward(context, message)
        }
    }

    /**
     * If text does not parse into a bean, a link card is built from getUrl's preview instead;
     * otherwise the parsed bean is forwarded directly.
     */
    override fun forwardMessage(context: Activity, text: String, title: String?, getUrl: String) {
        val picturesMessageBean = jsonToJavaObject(text)
        if (picturesMessageBean == null) {
            forwardBottomDialogWithBeanNull(context, title, getUrl)
        } else {
            forwardBottomDialog(context, picturesMessageBean)
        }
    }

    override fun shareMessageToWeChat(scene: Int, jsonStr: String, title: String?, linkUrl: String) {
        val picturesMessageBean = jsonToJavaObject(jsonStr)
        val shareTitle = title ?: ""
        val shareDesc = picturesMessageBean?.summary ?: ""
        val shareImageUrl = picturesMessageBean?.picUrl ?: ""
        // The link preview is fetched only when the title, summary or picture is blank; with all
        // three present, the share goes out at once.
        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareDesc) || TextUtils.isEmpty(shareImageUrl)) {
            SystemShareHelper.instance.getLinkPreviewData(linkUrl, object : ResponseListener {
                override fun onData(metaData: MetaData?) {
                    val titleOnApi = metaData?.getTitle() ?: ""
                    val descOnApi = metaData?.getDescription() ?: ""
                    val imageUrlOnApi = metaData?.getImageurl() ?: ""
                    var finalTitle = shareTitle
                    var finalDesc = shareDesc
                    var finalImageUrl = shareImageUrl
                    // Each blank field is filled from the preview only if the preview has a value;
                    // otherwise it stays blank. For example, title "News", an empty summary and a
                    // picUrl keep the title and picture and take the preview's description.
                    // Testing title instead of shareTitle gives the same result, because null and
                    // empty both count as empty.
                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleOnApi)) {
                        finalTitle = titleOnApi
                    }
                    if (TextUtils.isEmpty(shareDesc) && !TextUtils.isEmpty(descOnApi)) {
                        finalDesc = descOnApi
                    }
                    if (TextUtils.isEmpty(shareImageUrl) && !TextUtils.isEmpty(imageUrlOnApi)) {
                        finalImageUrl = imageUrlOnApi
                    }
                    shareToWeChat(scene, linkUrl, finalTitle, finalDesc, finalImageUrl)
                }

                // When the preview fails, nothing is shared and the error is only logged.
                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    Blog.e("ReceiveShareIntoApp", "onError: $e")
                }

            })
        } else {
            shareToWeChat(scene, linkUrl, shareTitle, shareDesc, shareImageUrl)
        }
    }

    override fun addToCollection(message: IMMessage) {
        CollectionHelper.addCollection(message)
    }

    /**
     * Keeps only the scheme and host and drops the path and query, so any page URL maps to the
     * site's root favicon.ico.
     */
    private fun getCustomImageUrl(url: String): String {
        val customImageUrl = "${Uri.parse(url).scheme}://${Uri.parse(url).host}/favicon.ico"
        Blog.d("getImageFromUrl CustomImageUrl:$customImageUrl")
        return customImageUrl
    }

    private fun getImageFromUrl(imageUrl: String?,url: String): String? {
        return if (TextUtils.isEmpty(imageUrl)) {
            getCustomImageUrl(url)
        } else {
            imageUrl
        }
    }

    private fun jsonToJavaObject(content: String): ServiceNumMessageBean.PicturesMessageBean? {
        // Empty input and the literal text null in any letter case are rejected before parsing.
        // Parse or conversion errors are caught, and the caller just gets null.
        if (!TextUtils.isEmpty(content) && "null" != content.lowercase(Locale.getDefault())) {
            try {
                val mJsonObject = JSON.parseObject(content)
                val picturesMessageBean = JSON.toJavaObject(
                    mJsonObject, ServiceNumMessageBean.PicturesMessageBean::class.java)
                return picturesMessageBean
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun shareToWeChat(scene: Int, url: String?, title: String, desc: String, imageUrl: String?) {
        // A null url becomes an empty string for both the favicon fallback and the share, and a
        // null or empty imageUrl is replaced by that favicon address.
        val destroyedImageUrl = getImageFromUrl(imageUrl, url?:"")
        WXShareUtil.shareToWeChat(scene, url ?: "", title, desc, destroyedImageUrl ?: "")
    }

    /**
     * The link card is a custom message with a null session id and P2P type. A null bean only logs
     * an error.
     */
    private fun forwardBottomDialog(activity: Activity, bean: ServiceNumMessageBean.PicturesMessageBean?) {
        bean?.let {
            val attachment = LinkAttachment(it)
            ForwardBottomDialog.forward(activity,
                MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment))
        }
        if (bean == null) {
            Blog.e("ForwardMessageProvider", "forwardBottomDialog bean is null!")
        }
    }

    private fun forwardBottomDialogWithBeanNull(context: Activity,
                                                title: String?,
                                                url: String) {
        SystemShareHelper.instance.getLinkPreviewData(url, object : ResponseListener {
            override fun onData(metaData: MetaData?) {
                // The card's title is the given title, else the preview title, else the URL
                // itself.
                val destroyedTitle = if (!TextUtils.isEmpty(title)) {
                    title
                } else {
                    if (!TextUtils.isEmpty(metaData?.getTitle())) {
                        metaData?.getTitle()
                    } else {
                        url
                    }
                }
                // The description is the preview's description if it has one. Otherwise, when the
                // title already fell back to the URL, the localized click-to-see-more text is used
                // so the URL is not shown twice; in any other case the URL is used. For example, a
                // null title and an empty preview give title = url and the localized text as the
                // description.
                val destroyedDesc = if (!TextUtils.isEmpty(metaData?.getDescription())) {
                    metaData?.getDescription()
                } else {
                    if (TextUtils.equals(destroyedTitle, url)) {
                        NimUIKit.getContext().resources.getString(R.string.message_click_to_see_more)
                    } else {
                        url
                    }
                }
                // Only a null preview image triggers the favicon fallback; an empty string from
                // the preview is kept as it is.
                val destroyedPicUrl = metaData?.getImageurl() ?: "${Uri.parse(url).scheme}://${Uri.parse(url).host}/favicon.ico"
                val picturesMessageBean = ServiceNumMessageBean.PicturesMessageBean("",
                    destroyedPicUrl, destroyedTitle, destroyedDesc, null, url)
                forwardBottomDialog(context, picturesMessageBean)
            }

            // A failed preview still forwards a card, using the favicon, the given title (possibly
            // null) and no description.
            override fun onError(e: Exception?) {
                val destroyedPicUrl = "${Uri.parse(url).scheme}://${Uri.parse(url).host}/favicon.ico"
                val destroyedTitle = title
                val picturesMessageBean = ServiceNumMessageBean.PicturesMessageBean("",
                    destroyedPicUrl, destroyedTitle, null, null, url)
                forwardBottomDialog(context, picturesMessageBean)
                e?.printStackTrace()
                Blog.e("ForwardMessageProvider", "onError: $e")
            }
        })
    }
}
