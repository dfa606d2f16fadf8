package com.ixtavan.ei.wxapi

/**
 * for wx pay 微信支付回调 activity
 */
class WXPayEntryActivity : com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity()
