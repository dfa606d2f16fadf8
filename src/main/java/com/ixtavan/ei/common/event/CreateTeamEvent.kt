package com.ixtavan.ei.common.event

/**
 * The accounts picked for a new team; the screen that asked for them creates it.
 */
class CreateTeamEvent(val list: List<String>)
