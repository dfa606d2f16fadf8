package com.ixtavan.ei.common.event

/**
 * @describe 唤起二维码扫描事件
 */
class ScanCodeResumeScanCodeEvent(
    val resume: Boolean
)
