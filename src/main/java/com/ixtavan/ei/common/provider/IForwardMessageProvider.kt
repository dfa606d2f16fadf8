package com.ixtavan.ei.common.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File

/**
 * 消息转发实现功能provider
 */
interface IForwardMessageProvider : IProvider {
    /** 添加到收藏夹
     * @param message
     */
    fun addToCollection(message: IMMessage)

    /**转发到-我的好友
     * @param activity
     * @param imId
     * @param content
     * @param type
     */
    fun forwardMessage(activity: Activity?, imId: String, content: String, type: String)

    /** 转发到-微信
     * @param scene
     * @param title
     * @param description
     * @param web_page_url
     */
    fun shareMessageToWeChat(scene: Int, title: String, description: String, web_page_url: String)

    /**转发到-我的设备
     * @param activity
     * @param file
     */
    fun forwardEngagementImageMessage(activity: Activity?, file: File)
}
