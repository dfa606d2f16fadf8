/*
 * Progress and outcome callbacks for an APK download.
 */
package com.ixtavan.ei.common.version

interface DownLoadCallBack {

    fun updateProgress(percent: Int)

    fun updateFailed()

    fun updateAlready()

    fun downloadComplete()

}
