package com.ixtavan.ei.common.event

import android.app.Activity

/**
 * A scanned PC-login code: the scanner [activity] hands [qrcodeId] on to the login confirmation.
 */
class ScanCode2SurePageEvent(val activity: Activity, val qrcodeId: String)
