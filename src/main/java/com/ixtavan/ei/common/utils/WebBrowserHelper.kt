/*
 * Builds the item lists for the in-app browser's top and bottom bars and carries out the matching
 * actions: copying a link, opening externally or in another app, forwarding, collecting and
 * sharing. Actions that need the message module go through an IForwardMessageProvider looked up
 * from ARouter by path on each call. File viewing and conversation selection instead navigate to
 * ARouter routes with the message passed as extras. The list builders only create
 * WebBrowserBottomItem objects from resources, in a fixed order.
 */
package com.ixtavan.ei.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.provider.IForwardMessageProvider
import com.ixtavan.ei.common.webbrowser.WebBrowserBottomItem
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ClipboardUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File

/**
 *
   @desc      : 浏览器相关的帮助类
 */
object WebBrowserHelper {

    const val TAG = "WebBrowserHelper"

    /**
     * Resolved again on every call. The cast throws if the route does not yield an
     * IForwardMessageProvider, so every provider-backed method depends on that route being
     * registered.
     */
    private fun getIForwardMessageProvider(context: Context): IForwardMessageProvider =
        ARouter.getInstance().build("/message/forward_message/fromweb")
            .navigation(context) as IForwardMessageProvider

    /** 复制链接 */
    fun ClipLink(context: Context, url: String){
        ClipboardUtil.clipboardCopyText(context, url)
        ToastUtils.showSuccessImageToast(context, context.resources.getString(R.string.common_copy_success))
    }

    /** 添加到资料库 */
    fun addCollection(context: Context, message: IMMessage){
        getIForwardMessageProvider(context).addToCollection(message)
    }

    /** 转发图片消息 */
    fun forwardEngagementImageMessage(context: Activity, file: File) {
        getIForwardMessageProvider(context).forwardEngagementImageMessage(context, file)
    }


    /**
     * 转发消息
     */
    fun forwardMessage(context: Activity, text:String,title: String?, getUrl:String) {
        // Unlike the IMMessage overload below, this hands text, title and URL to the provider
        // instead of opening the conversation picker.
        getIForwardMessageProvider(context).forwardMessage(context,text, title, getUrl)
    }

    /** 浏览器顶部栏 */
    fun getWebBrowserTopRecyclerViewItemList(context: Context, url: String?): ArrayList<WebBrowserBottomItem> {
        // Top items depend on the URL. The two share items are added together when
        // allowShareToWeChat passes, then the gallery item when canSaveScreenCaptureToGallery
        // passes. A URL passing both checks yields share, moments and save in that order, and a
        // null URL gives an empty list.
        val recyclerViewItemList = ArrayList<WebBrowserBottomItem>()

        if(url != null){
            if (StringUtils.allowShareToWeChat(url)) {
                val shareToWeChatItem = WebBrowserBottomItem(R.drawable.common_icon_browser_share_to_we_chat, context.resources.getString(R.string.common_web_browser_bottom_item_share_to_we_chat))
                val shareToMomentsItem = WebBrowserBottomItem(R.drawable.common_icon_browser_share_to_moments, context.resources.getString(R.string.common_web_browser_bottom_item_share_to_moments))

                recyclerViewItemList.add(shareToWeChatItem)
                recyclerViewItemList.add(shareToMomentsItem)
            }

            if (StringUtils.canSaveScreenCaptureToGallery(url)) {
                val saveToGalleryItem = WebBrowserBottomItem(R.drawable.common_icon_browser_save_to_gallery, context.resources.getString(R.string.common_web_browser_bottom_item_save_to_gallery))
                recyclerViewItemList.add(saveToGalleryItem)
            }
        }


        return recyclerViewItemList
    }

    /** 浏览器底部栏 */
    fun getWebBrowserBottomRecyclerViewItemList(context: Context): ArrayList<WebBrowserBottomItem>{
        val recyclerViewItemList = ArrayList<WebBrowserBottomItem>()

        // Always four items, in this fixed order: transfer, open in browser, copy link, refresh.
        val transferItem = WebBrowserBottomItem(R.drawable.common_icon_browser_transfer, context.resources.getString(R.string.common_web_browser_bottom_item_transfer))
        val browserOpenItem = WebBrowserBottomItem(R.drawable.common_icon_browser_open_by_browser, context.resources.getString(R.string.common_web_browser_bottom_item_browser_open))
        val copyLinkItem = WebBrowserBottomItem(R.drawable.common_icon_browser_copy_link, context.resources.getString(R.string.common_web_browser_bottom_item_copy_link))
        val refreshItem = WebBrowserBottomItem(R.drawable.common_icon_browser_refresh, context.resources.getString(R.string.common_web_browser_bottom_item_refresh))

        recyclerViewItemList.add(transferItem)
        recyclerViewItemList.add(browserOpenItem)
        recyclerViewItemList.add(copyLinkItem)
        recyclerViewItemList.add(refreshItem)

        return recyclerViewItemList
    }


    /** WPS浏览器底部栏 */
    fun getWpsBrowserBottomRecyclerViewItemList(context: Context): ArrayList<WebBrowserBottomItem>{
        val recyclerViewItemList = ArrayList<WebBrowserBottomItem>()

        // Three items, in this fixed order: transfer, collection, open with another app.
        val transferItem = WebBrowserBottomItem(R.drawable.common_icon_browser_transfer, context.resources.getString(R.string.common_web_browser_bottom_item_transfer))
        val collectionItem = WebBrowserBottomItem(R.drawable.common_icon_browser_collection, context.resources.getString(R.string.common_web_browser_bottom_item_browser_collection))
        val otherAppItem = WebBrowserBottomItem(R.drawable.common_icon_browser_use_other_app, context.resources.getString(R.string.common_web_browser_bottom_item_browser_use_other_app))

        recyclerViewItemList.add(transferItem)
        recyclerViewItemList.add(collectionItem)
        recyclerViewItemList.add(otherAppItem)

        return recyclerViewItemList
    }

    /** 使用浏览器打开 */
    fun openByBrowser(context: Context, url: String) {
        // Any exception from parsing the URL or starting the activity, such as no app handling the
        // URI, is caught and logged rather than thrown.
        try {
            val uri = Uri.parse(url)
            val intent= Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "openByBrowser: $e")
        }
    }

    /** 使用其他app打开文件 */
    fun openUseOtherApp(context: Context, message: IMMessage){
        // Non-file attachments do nothing. For files, the viewer route gets the display name,
        // size, URL and the whole message as extras.
        if (message.attachment is FileAttachment) {
            val attachment = message.attachment as FileAttachment
            ARouter.getInstance().build("/message/file_viewer")
                .withString("DISPLAYNAME", attachment.displayName)
                .withLong("SIZE", attachment.size)
                .withString("URL", attachment.url)
                .withSerializable("message", message)
                .navigation(context)
        }
    }

    /** 分享到微信 */
    fun shareToWeChat(context: Context, scene: Int, jsonStr: String, pkgName: String?, getUrl: String){
        // scene, jsonStr and pkgName are passed to the provider unchanged.
        getIForwardMessageProvider(context).shareMessageToWeChat(scene, jsonStr, pkgName, getUrl)
    }

    /** 转发消息到网易云信 */
    fun forwardMessage(context: Context, message: IMMessage){
        // Wraps the single message in a list for the picker route and flags it as a single,
        // non-merged forward.
        val selectMessage = ArrayList<IMMessage>()
        selectMessage.add(message)
        // 转发
        ARouter.getInstance().build("/contact/select/conversation")
            .withSerializable("selectMessageList", selectMessage)
            .withBoolean("isMergeForward", false)
            .withBoolean("isSingleForward", true)
            .navigation(context)
    }
}
