/*
 * Holds one volume value for one user id; no range is enforced.
 */
package com.zenberix.live.infs.av.model

data class UserVolume(val userId: String, val volume: Int)
