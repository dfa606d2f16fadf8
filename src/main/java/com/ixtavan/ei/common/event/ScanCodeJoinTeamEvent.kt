package com.ixtavan.ei.common.event

import android.app.Activity

/**
 * The user joined team [teamId] from a scanned team code in [activity].
 */
class ScanCodeJoinTeamEvent(val activity: Activity, val teamId: String)
