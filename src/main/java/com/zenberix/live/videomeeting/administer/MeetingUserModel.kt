/*
 * Serializable value that either marks a title, through isTitle and titleText, or carries a
 * SessionUserModel, which defaults to null.
 */
package com.zenberix.live.videomeeting.administer

import com.zenberix.live.videomeeting.model.SessionUserModel

import java.io.Serializable

data class MeetingUserModel(
    val isTitle: Boolean = false,
    val titleText: String = " ",
    val sessionUser: SessionUserModel? = null
) : Serializable
