package com.ixtavan.ei.common.version

import android.view.View
import com.ixtavan.ei.library.utils.MD5

/**
 * The upgrade button: installs a package already downloaded (its md5 matching), else starts the
 * download and shows its progress.
 */
class StartUpdateClickListener(private val fragment: AppUpgradeDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val info = fragment.arguments?.getSerializable("version_info") as? NewVersionInfo ?: return
        fragment.userClickUpdateBt = true
        val file = AppUpgradeDownloadUtil.getToDownloadFile(info.versionName)
        if (file.exists() && (info.apkMd5.isEmpty() || MD5.getFileMD5(file) == info.apkMd5)) {
            fragment.startInstall()
            return
        }
        fragment.showProcess(true)
        AppUpgradeDownloadUtil.download(info.apkUrl, file, info.apkMd5)
    }
}
