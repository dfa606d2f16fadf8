/*
 * Empty marker class: only its type carries meaning, with no data.
 */
package com.ixtavan.ei.library.event

class EnterChatEvent
