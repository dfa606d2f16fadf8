package com.ixtavan.ei.contact.ui.adapter

/**
 * What a whole-department pick reports back: the accounts it found.
 */
class CallBackBean(val onSelectFinish: (Any?) -> Unit)
