package com.ixtavan.ei.library.utils

/** Told when the app's foreground task changes (by task id). */
interface TaskChangeListener {
    fun onTaskChanged(taskId: Int)
}
