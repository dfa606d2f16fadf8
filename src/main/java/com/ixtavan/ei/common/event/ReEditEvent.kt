package com.ixtavan.ei.common.event

/** The user taps "re-edit" under a message they revoked: its text goes back into the input box. */
class ReEditEvent(val text: String)
