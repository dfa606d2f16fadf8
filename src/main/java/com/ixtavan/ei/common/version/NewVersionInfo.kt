/*
 * Holds upgrade parameters read from a string map and decides whether a local version must be
 * force-upgraded. A missing key becomes an empty string, except notifyTimes, which defaults to
 * "0". isForceUpgrade combines two tests: membership in the comma-split list of invalid versions,
 * and a numeric dotted comparison against the minimum valid version.
 */
package com.ixtavan.ei.common.version

import com.ixtavan.ei.library.utils.Blog
import java.io.Serializable
import kotlin.math.max

class NewVersionInfo(versionMap: Map<String, String>) : Serializable {

    companion object {
        private const val TAG = "NewVersionInfo"
    }

    /**
     * 最新版本号
     */
    val versionName: String = versionMap["appVersion"] ?: ""

    /**
     * 更新说明
     */
    val releaseNote: String = versionMap["upGradeNotes"] ?: ""

    /**
     * apk 下载地址
     */
    val apkUrl: String = versionMap["apk_url"] ?: ""

    /**
     * apk 文件的 md5
     */
    val apkMd5: String = versionMap["apk_md5"] ?: ""


    /**
     * 最小兼容版本号，低于此版本需强制更新
     */
    val minValidVersion: String = versionMap["minValidVersion"] ?: ""

    /**
     * 失效版本列表，列表中的版本需强制更新
     */
    val invalidVersions = (versionMap["invalidVersions"] ?: "").split(",")

    /**
     * 非强制更新弹窗的最多显示次数，在rock 配置
     */
    val notifyTimes: String = versionMap["notifyTimes"] ?: "0"

    /**
     * 版本比较
     */
    private fun compareVersion(v1: String, v2: String): Int {
        return try {
            val v1s = v1.split(".")
            val v2s = v2.split(".")
            val len = max(v1s.size, v2s.size)
            for (i in 0 until len) {
                val num1 = if (i < v1s.size) {
                    v1s[i].toInt()
                } else 0
                val num2 = if (i < v2s.size) {
                    v2s[i].toInt()
                } else 0
                if (num1 > num2) return 1
                if (num1 < num2) return -1
            }
            0
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "compareVersion: $v1,$v2")
            0
        }
    }

    /**
     * 判断某个版本是否需要强制更新
     */
    fun isForceUpgrade(localVersion: String): Boolean {
        val isForceUpgrade = invalidVersions.contains(localVersion)
        // An empty minValidVersion fails to parse and returns 0, so the minimum alone then never
        // forces an upgrade.
        val isLowerMinVersion = compareVersion(localVersion, minValidVersion) == -1
        return isForceUpgrade || isLowerMinVersion
    }

    override fun toString(): String {
        return "NewVersionInfo(appVersion='$versionName', releaseNote='$releaseNote', apkUrl='$apkUrl', apkMd5='$apkMd5', minValidVersion='$minValidVersion', invalidVersions=$invalidVersions)"
    }


}
