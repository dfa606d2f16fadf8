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
     * @param context
     * @param text
     * @param title
     * @param getUrl
     */
    fun forwardMessage(context: Activity, text: String, title: String?, getUrl: String)

    /** 转发到-微信
     * @param scene
     * @param jsonStr
     * @param title
     * @param linkUrl
     */
    fun shareMessageToWeChat(scene: Int, jsonStr: String, title: String?, linkUrl: String)

    /**转发到-我的设备
     * @param context
     * @param file
     */
    fun forwardEngagementImageMessage(context: Activity, file: File)
}
