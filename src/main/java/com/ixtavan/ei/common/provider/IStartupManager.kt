package com.ixtavan.ei.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 启动任务管理
 */
interface IStartupManager : IProvider {

    /**
     * 在 MainActivity onCreated 中执行的任务。
     */
    fun initWhenMainActivityCreated()

    /**
     * 初始化在IM登录成功后需要的任务
     * @param phoneNumber
     */
    fun initAfterLogin(phoneNumber: String)

}
