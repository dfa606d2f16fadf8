/*
 * Receiver for remove taps, given the position of the tapped row.
 */
package com.netease.nim.uikit.business.team.adapter

interface RemoveTeamManagerCallback{
    fun onRemove(position: Int)
}
