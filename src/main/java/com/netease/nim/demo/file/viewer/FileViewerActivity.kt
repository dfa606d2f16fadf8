/*
 * Shows an IM file message and lets the user download it, then preview it in the app or open it
 * with another app. onCreate reads the intent extras and checks whether a copy already exists in
 * downloadDir, matching both name and length. It then asks for storage permission and starts a
 * download if no copy was found. The label of the fileDownload view acts as the state: download,
 * stop, or open. onClick picks its action from that label, and the download callbacks rewrite it.
 * downloadId is shared by startDownload, onClick and onBackPressed so that the active download can
 * be cancelled.
 */
package com.netease.nim.demo.file.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetworkUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.isFastClick
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.R
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType
import com.bumptech.glide.Glide
import com.netease.nim.demo.file.FileIcons
import com.netease.nim.demo.file.MyMimeMap
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.WatchPicForFileActivity
import com.netease.nim.uikit.business.session.activity.WatchVideoForFileActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.common.media.picker.util.PickerUtil
import com.netease.nim.uikit.common.ui.dialog.ForwardBottomDialog
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import downloader.core.DownloadError
import downloader.core.DownloadListener
import downloader.core.DownloadManager
import downloader.core.DownloadProgress
import downloader.core.DownloadStatus
import java.io.File
import java.util.HashMap
import java.util.Locale

/**
 * IM 文件消息查看
 */
@Route(path = "/message/file_viewer")
class FileViewerActivity : BaseActivity(), View.OnClickListener {
    /**
     * Intent extra keys used by start and read back in onParseIntent, plus the logging tag and the
     * download subpath under external storage.
     */
    companion object {
        const val MESSAGE = "message"
        const val DISPLAYNAME = "DISPLAYNAME"
        const val SIZE = "SIZE"
        const val URL = "URL"
        const val EXTRA_FROM_TYPE = "fromTYpe"
        const val TAG = "FileViewerActivity"
        const val EI_DOWNLOAD_PATH = "/baijiahulian/ei/fileCache/download/"

        @JvmStatic
        fun start(context: Context, displayName: String, size: Long, url: String?, message: IMMessage, fromType: Int) {
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. The message goes in
            // as a Serializable extra, and onParseIntent casts it back to IMMessage.
            val intent = Intent()
            intent.putExtra(DISPLAYNAME, displayName)
            intent.putExtra(SIZE, size)
            intent.putExtra(URL, url)
            intent.putExtra(MESSAGE, message)
            intent.setClass(context, FileViewerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_FROM_TYPE, fromType)
            context.startActivity(intent)
        }

    }

    /**
     * Null until onParseIntent finds the MESSAGE extra. onCreate finishes the screen while it is
     * still null, so later code relies on it being set.
     */
    private var message: IMMessage? = null

    /**
     * Expected byte length from the intent. checkDownload compares it with a local file's length,
     * and the labels and size limits use it too.
     */
    private var size: Long = 0

    private var url: String? = null

    private var fromType = 0

    /**
     * Built from external storage when the activity is created. displayName is appended directly,
     * so every local path is downloadDir + displayName.
     */
    private val downloadDir: String =
        Environment.getExternalStorageDirectory().absolutePath + EI_DOWNLOAD_PATH
    private var displayName = ""
    /**
     * Zero until startDownload stores the id from DownloadManager. Cancel and status calls use
     * whatever value is held here.
     */
    private var downloadId = 0

    private lateinit var titleView: TextView

    private lateinit var backImageView: ImageView

    private lateinit var moreImageView: ImageView

    /**
     * Inflated layout holding fileIcon, fileName, fileInfo, fileDownload, fileDownloadProgress,
     * fileDownloadClose and the preview badge views.
     */
    override fun getLayout(): Int = R.layout.activity_file_watcher

    /**
     * The title-bar builders keep references to the views they create, so later code can change
     * the title text and hide the more button.
     */
    override fun getLeftView(context: Context): View = (TitleBarHelper.createBackView(context) as ImageView).apply {
        backImageView = this
    }

    override fun getMiddleView(context: Context): View = TextView(this).apply {
        titleView = this
        TextViewCompat.setTextAppearance(this, com.ixtavan.ei.library.R.style.TitleTextStyle)
    }

    override fun getMiddleViewAligned(context: Context): Boolean = true

    override fun getRightView(context: Context): View = ImageView(context).apply {
        moreImageView = this
        setImageResource(R.drawable.black_icon_more)
        // Opens the forward sheet for the current message. It does nothing while message is null.
        setOnClickListener {
            message?.also {
                ForwardBottomDialog.showDialog(this@FileViewerActivity, it, fromType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onParseIntent()

        // An empty url or missing message ends the screen at once with a failure toast, before any
        // view setup or permission request.
        if (TextUtils.isEmpty(url) || message == null) {
            ToastUtils.showFailImageToast("文件不存在")
            finish()
        } else {
            // initView hides the progress row first. initFileInfo then fills the labels and may
            // switch to the open state. requestPermission comes after, so its download check sees
            // the same local file state.
            initView()
            initFileInfo()
            requestPermission()
            initViewClickListener()
        }
    }

    private fun onParseIntent() {
        // Reduces the extra to its last path segment, and a missing extra becomes an empty name.
        displayName = toFileName(intent.getStringExtra(DISPLAYNAME) ?: "")
        size = intent.getLongExtra(SIZE, 0)
        url = intent.getStringExtra(URL)
        // Defaults to -1 when the caller gave no type, and is passed on unchanged to
        // ForwardBottomDialog.
        fromType = intent.getIntExtra(EXTRA_FROM_TYPE, -1)
        if (intent.hasExtra(MESSAGE)) {
            message = intent.getSerializableExtra(MESSAGE) as IMMessage
        }
    }

    private fun toFileName(name: String): String {
        // Keeps only the text after the last slash, so "a/b/c.txt" becomes "c.txt". A name of "."
        // or ".." becomes empty, so the name cannot point at the directory itself or its parent.
        val fileName = name.substringAfterLast('/')
        return if (fileName == "." || fileName == "..") "" else fileName
    }

    private fun isAvailableVideoToOpen(): Boolean {
        // The size bound is 20480 × 1,048,576 = 21,474,836,480 bytes. The factor must be Long so
        // the product does not overflow. Only names ending in .mp4 or .mov, in any case, qualify.
        return size < 20480L * (1024 * 1024) && (displayName.endsWith(".mp4", ignoreCase = true) || displayName.endsWith(
            ".mov",
            ignoreCase = true
        ))
    }

    @SuppressLint("SetTextI18n")
    private fun initFileInfo() {
        // The title may be shortened, but the fileName view shows the full name.
        titleView.text = setTitleString(displayName)
        val iconId = FileIcons.smallIcon(displayName)
        findViewById<RoundedImageView>(R.id.fileIcon).setImageResource(iconId)
        findViewById<TextView>(R.id.fileName).text = displayName

        findViewById<TextView>(R.id.fileInfo).text = "文件大小：" + PickerUtil.getFileSizeString(size)

        // When a complete copy is already on disk, the screen starts in the open state: progress
        // hidden, label set to open, and in-app preview enabled where the type allows.
        if (checkDownload()) {
            findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isGone = true
            findViewById<TextView>(R.id.fileDownload).text = getString(R.string.file_open_app)
            showOpenWithInner()
            setOpenFileStyle(findViewById(R.id.fileDownload))
        }
    }
    private fun setTitleString(title: String?): String? {
        // Names of 21 characters or more keep their first 15 characters, then two dots and the
        // extension. For example, "quarterly_report_final_v2.pdf" becomes "quarterly_repor..pdf".
        // A name with no dot ends in "..".
        title?.apply {
            if (this.length > 20) {
                val pattern = title.substringAfterLast('.', "")
                return "${this.substring(0, 15)}." + ".$pattern"
            }
        }
        return title
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isGone = true
        // Hides the more button for messages that MessageHelper reports as shown in the forward
        // dialog.
        if (MessageHelper.isShowInForwardDialog(message)) {
            moreImageView.isGone = true
        }
    }

    private fun initViewClickListener() {
        // The fileIcon listener is not set here. showOpenWithInner sets it only for previewable
        // types.
        findViewById<TextView>(R.id.fileDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.fileDownloadClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Taps that isFastClick flags are dropped, so a quick double tap cannot start two
        // downloads or open two viewers.
        if (isFastClick()) {
            return
        }
        when (v) {
            findViewById<TextView>(R.id.fileDownload) -> {
                // The action follows the current label: download starts a transfer, stop cancels
                // downloadId, and open hands the local file to openFile.
                when (findViewById<TextView>(R.id.fileDownload).text) {
                    getString(R.string.file_download_file) -> startDownload()

                    getString(R.string.file_stop_download_file) -> DownloadManager.cancel(downloadId)

                    getString(R.string.file_open_app) -> openFile(downloadDir + displayName)
                }
            }
            findViewById<ImageView>(R.id.fileDownloadClose) -> DownloadManager.cancel(downloadId)

            // This case is only reached after showOpenWithInner has attached the listener. The
            // image check comes first, so a name matching both checks opens as an image.
            findViewById<RoundedImageView>(R.id.fileIcon) -> {
                when {
                    isAvailablePicToOpen() -> {
                        WatchPicForFileActivity.start(this, downloadDir + displayName, message!!)
                    }

                    isAvailableVideoToOpen() -> {
                        WatchVideoForFileActivity.start(this, downloadDir + displayName, message!!)
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermission() {
        // requestEach emits one result for the single permission. If granted and no complete copy
        // exists, the download starts. If denied, the screen closes and then shows a toast.
        RxPermissions(this)
            .requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe({ granted ->
                if (granted.granted) {
                    if (!checkDownload()) {
                        startDownload()
                    }
                } else {
                    finish()
                    showToast(getString(R.string.message_item_file_permission_granted_tips))
                }
            }, { t ->
                t.printStackTrace()
                // Errors from the permission stream are only printed and logged, and the screen
                // stays in its current state.
                Blog.d(TAG, t.localizedMessage)
            })
    }

    /**
     * A local copy counts as downloaded when its name equals displayName and its length equals
     * the size from the intent, so a partial file of another length is ignored.
     */
    private fun checkDownload(): Boolean {
        // listFiles returns null when downloadDir is missing or cannot be read, and that case
        // gives false, the same as an empty folder.
        var isExit = false
        val file = File(downloadDir)
        val files = file.listFiles()
        if (!files.isNullOrEmpty()) {
            for (f in files) {
                val s = f.name
                if (s == displayName) {
                    // A file with the right name but a different length is skipped. For example, a
                    // 3 MB partial copy of a 5 MB file does not count.
                    if (f.length() == size) {
                        isExit = true
                        break
                    }
                }
            }
        }
        return isExit
    }

    private fun isAvailablePicToOpen(): Boolean {
        // 20480 × 1024 = 20,971,520 bytes, which fits in Int. Only .png, .jpg, .jpeg and .gif
        // names, in any case, qualify.
        return size < 20480 * 1024 && (displayName.endsWith(".png", ignoreCase = true) || displayName.endsWith(
            ".jpg",
            ignoreCase = true
        ) || displayName.endsWith(".jpeg", ignoreCase = true) || displayName.endsWith(".gif", ignoreCase = true))
    }

    private fun showOpenWithInner() {
       // Images get their thumbnail from the remote url. Videos get a frame from the local file,
       // so this branch is only meaningful after a download or on an existing copy.
       if (isAvailablePicToOpen()) {
            findViewById<RoundedImageView>(R.id.fileIcon).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_icon_lookOver).isVisible = true
            Glide.with(this)
                .load(url)
                .into(findViewById<RoundedImageView>(R.id.fileIcon))
        } else if (isAvailableVideoToOpen()) {
            findViewById<RoundedImageView>(R.id.fileIcon).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_icon_play).isVisible = true
            Glide.with(applicationContext)
                .load(Uri.fromFile(File(downloadDir + displayName)))
                .into(findViewById<RoundedImageView>(R.id.fileIcon))
        }
    }

    private fun startDownload() {
        // Saved so the analytics event can report when the download began, whether it finishes or
        // fails.
        val startTime = System.currentTimeMillis()
        // The file is saved under displayName in downloadDir, the same path that checkDownload and
        // openFile use.
        downloadId = DownloadManager.create(url, downloadDir, displayName).build()
            .setOnStartListener {
                // On start, the progress row appears and the label switches to stop, so the next
                // tap cancels.
                findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isVisible = true
                findViewById<TextView>(R.id.fileDownload).text = getString(R.string.file_stop_download_file)
                findViewById<TextView>(R.id.fileInfo).text = "文件大小：" + PickerUtil.getFileSizeString(size)
                setDownloadStyle(findViewById<TextView>(R.id.fileDownload))
            }

            .setOnCancelListener {
                // On cancel, the row is hidden and the label goes back to download, so the
                // transfer can be started again.
                findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isVisible = false
                findViewById<TextView>(R.id.fileDownload).text = getString(R.string.file_download_file)
                findViewById<TextView>(R.id.fileInfo).text = "文件大小：" + PickerUtil.getFileSizeString(size)
                setDownloadStyle(findViewById<TextView>(R.id.fileDownload))
            }

            .setOnProgressListener { downloadProgress: DownloadProgress ->
                val progress = (downloadProgress.downloaded.toFloat() / (downloadProgress.total.toFloat()) * 100)
                findViewById<ProgressBar>(R.id.fileDownloadProgress).progress = progress.toInt()
                Blog.v(TAG, progress.toString())

                // Shows the bytes received against the size from the intent, not against the
                // download's own total.
                findViewById<TextView>(R.id.fileInfo).text =
                    java.lang.String.format(
                        "下载中：%s/%s",
                        PickerUtil.getFileSizeString(downloadProgress.downloaded),
                        PickerUtil.getFileSizeString(size)
                    )
            }

            .setDownloadListener(object : DownloadListener {
                // On success, the label switches to open, a success event is sent, and in-app
                // preview is enabled now that the local file exists.
                override fun onDownloadComplete() {
                    findViewById<TextView>(R.id.fileInfo).text = "文件大小：" + PickerUtil.getFileSizeString(size)
                    Blog.d(TAG, "completed")
                    ToastUtils.showSuccessImageToast(
                        this@FileViewerActivity, "下载完成"
                    )
                    findViewById<ImageView>(R.id.fileDownloadClose).setImageResource(R.drawable.message_checkbox_selected)
                    findViewById<ProgressBar>(R.id.fileDownloadProgress).progress = 100
                    findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isVisible = false
                    findViewById<TextView>(R.id.fileDownload).text = getString(R.string.file_open_app)
                    setOpenFileStyle(findViewById<TextView>(R.id.fileDownload))
                    uploadReceiveFileEvent(startTime, System.currentTimeMillis(), message!!, true)
                    // 下载完成后操作
                    showOpenWithInner()
                }

                // Without a network the toast is generic. Otherwise the error message is also
                // reported to the crash reporter and logged. In both cases the label goes back to
                // download so the user can retry, and a failure event is sent.
                override fun onError(error: DownloadError?) {
                    findViewById<RelativeLayout>(R.id.fileDownloadRelativeLayout).isVisible = false
                    findViewById<TextView>(R.id.fileInfo).text = "文件大小：" + PickerUtil.getFileSizeString(size)
                    if (!NetworkUtil.isNetAvailable(this@FileViewerActivity)) {
                        ToastUtils.showToast("网络出错")
                    } else {
                        ToastUtils.showToast(getString(R.string.common_download_error))
                        "OnDownloadListener ${error?.message}".also { msg ->
                            CrashReport.postCatchedException(Exception(msg))
                            Blog.e(TAG, "OnDownloadListener $msg")
                        }
                    }
                    findViewById<TextView>(R.id.fileDownload).text = getString(R.string.file_download_file)
                    uploadReceiveFileEvent(startTime, System.currentTimeMillis(), message!!, false)
                }
            })
    }

    /**
     * Orange text on the watcher background, used while a download is offered or running.
     */
    private fun setDownloadStyle(textView: TextView) {
        textView.setBackgroundResource(R.drawable.message_shape_file_watcher)
        textView.setTextColor(resources.getColor(R.color.color_FF6C00))
    }

    /**
     * White text on the open-file background, used once a complete copy exists.
     */
    private fun setOpenFileStyle(textView: TextView) {
        textView.setBackgroundResource(R.drawable.message_shape_file_watcher_open_file)
        textView.setTextColor(resources.getColor(R.color.color_FFFFFF))
    }

    private fun uploadReceiveFileEvent(startTime: Long, endTime: Long, message: IMMessage, isDownloadSuccess: Boolean) {
        // The cast requires the message attachment to be a FileAttachment. The event records start
        // and end times, the message uuid, the attachment size, and status "0" for success or "-1"
        // for failure.
        val attachment = message.attachment as FileAttachment
        val logInfos = HashMap<String, String>()
        logInfos["receiveStartTime"] = startTime.toString()
        logInfos["endTime"] = endTime.toString()
        logInfos["status"] = if (isDownloadSuccess) "0" else "-1"
        val messageId = message.uuid
        logInfos["messageId"] = messageId
        logInfos["size"] = attachment.size.toString()
        HubbleStatisticsSDK.onEvent(
            NimUIKit.getContext(),
            EventType.CLICK.type,
            "7530680204158976",
            "",
            logInfos
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, a download still queued or running under downloadId is
        // cancelled.
        if (isDownloadingOrQueue()) {
            DownloadManager.cancel(downloadId)
        }
    }

    private fun isDownloadingOrQueue(): Boolean  {
        return DownloadManager.getStatus(downloadId) == DownloadStatus.RUNNING ||
                DownloadManager.getStatus(downloadId) == DownloadStatus.QUEUED
    }

    /**
     * 获取文件mimetype
     */
    private fun getMimeTypeFromFile(file: File?): String? {
        val name = file!!.name
        val i = name.lastIndexOf(".")
        var type = "*/*"
        if (i > 0) {
            val suffix = name.substring(i, name.length)
            val lowerSuffix = suffix.lowercase(Locale.getDefault())
            val map = MyMimeMap.getMimeMap()
            if (!TextUtils.isEmpty(lowerSuffix) && map.keys.contains(lowerSuffix)) {
                type = map[lowerSuffix].toString()
            }
        }
        return type
    }
    /**
     * 授予其Uri访问权限
     */
    private fun grantUriPermission(context: Context, uri: Uri, targetIntent: Intent) {
        // Finds every activity that could handle the view intent and grants each one's package
        // read and write access to the content URI.
        val resInfoList = context.packageManager.queryIntentActivities(
            targetIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        for (info in resInfoList) {
            val packageName = info.activityInfo.packageName
            context.grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }
    /**
     * 打开指定路径下的文件
     */
    private fun openFile(filePath: String) {
        // Package files always get the package-archive MIME type instead of a MyMimeMap lookup,
        // and they are opened without the try/catch used for other types.
        if (filePath.endsWith(".apk")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // From API 24 the data is a FileProvider content URI, with authority set to the
            // package name plus ".fileprovider". Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val fileProvider = File(filePath)
                intent.setDataAndType(
                    FileProvider.getUriForFile(this, "${application.packageName}.fileprovider", fileProvider),
                    "application/vnd.android.package-archive"
                )
            } else {
                intent.setDataAndType(
                    Uri.fromFile(File(filePath)),
                    "application/vnd.android.package-archive"
                )
            }
            startActivity(intent)
        } else {
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //设置为Action为view
                intent.action = Intent.ACTION_VIEW
                //获取文件mimetype
                val mimeType = getMimeTypeFromFile(File(filePath))
                // 7.0适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val file = File(filePath)
                    val fileContentUri: Uri =
                        FileProvider.getUriForFile(
                            this,
                            applicationContext.packageName + ".fileprovider",
                            file
                        )
                    intent.setDataAndType(fileContentUri, mimeType)
                    grantUriPermission(this, fileContentUri, intent)
                } else {
                    intent.setDataAndType(Uri.fromFile(File(filePath)), mimeType)
                }
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
