package com.ixtavan.ei.common.provider

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * @description 拉起 IM 聊天页面
 */
interface IStartMessageActivityProvider : IProvider {

    /**
     * @param imCode imCode
     */
    fun startP2PActivity(context: Context, imCode: String)

    /**
     * @param imCode imCode
     * @param finishSelf 是否需要关闭当前页面
     * @param addToStack 是否需要将 p2p 页面放到back stack
     */
    fun startP2PActivity(context: Context, imCode: String, finishSelf: Boolean, addToStack:Boolean)

    /**
     * @param teamImId teamImId
     */
    fun startTeamActivity(context: Context, teamImId: String)

    /**
     * @param teamImId teamImId
     * @param finishSelf 是否需要关闭当前页面
     * @param addToStack 是否需要将群聊页面放到back stack
     */
    fun startTeamActivity(context: Context, teamImId: String, finishSelf: Boolean, addToStack: Boolean)

}
