/*
 * Audio and video call kinds, each carrying the drawable shown for it.
 */
package com.ixtavan.ei.message.widget

import com.ixtavan.ei.message.R

enum class ChatType(val image: Int) {
    AUDIO(R.drawable.message_icon_dialogue_phone),
    VIDEO(R.drawable.message_icon_dialogue_video)
}
