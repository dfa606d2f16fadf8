package com.ixtavan.ei.common.event

/**
 * 日志上传事件
 */
class LogUploadEvent
