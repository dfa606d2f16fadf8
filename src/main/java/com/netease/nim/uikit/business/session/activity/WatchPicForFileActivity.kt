/*
 * Shows one local image full screen for a chat message and offers actions on it. A caller passes
 * the file path and the message through start. onCreate reads them back and closes at once if
 * either is missing; otherwise it renders the file and wires up the views. GIFs go to the
 * PhotoView through Glide, and every other file goes to the SubsamplingScaleImageView. A tap on
 * either view closes the screen, while a long press runs QR detection on the file; the bottom menu
 * with scan, save and forward options is built only in that detection callback.
 */
package com.netease.nim.uikit.business.session.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.ScanCodeHelper
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.ImageUtils
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nim.uikit.common.util.storage.StorageUtil
import com.netease.nimlib.sdk.msg.model.IMMessage
import image.qrcode.scan.helper.FileActionHelper
import image.qrcode.scan.helper.QrCodeCallback
import java.io.File

class WatchPicForFileActivity : BaseActivity() {

    /**
     * Local path of the shown image; set once in onCreate and then read by setImage, savePicture
     * and the QR detection.
     */
    var filePath: String = ""

    /**
     * The chat message the image belongs to, forwarded unchanged from the bottom menu; it is
     * non-null once onCreate has passed its check.
     */
    var message: IMMessage? = null

    companion object {
        const val TAG = "FileViewerActivity"
        private const val EXTRA_FILE_PATH = "extra_file_path"
        private const val EXTRA_MSG = "extra_msg"

        @JvmStatic
        fun start(context: Context, filePath: String, message: IMMessage) {
            Intent().apply {
                putExtra(EXTRA_FILE_PATH, filePath)
                putExtra(EXTRA_MSG, message)
                setClass(context, WatchPicForFileActivity::class.java)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }

    /**
     * 保存图片
     */
    private fun savePicture() {
        // Names the copy in the system image folder as "lx" plus the current milliseconds plus the
        // source extension, so saves made at different milliseconds get distinct files.
        var downloadTmpPath = StringBuilder()
        downloadTmpPath.append(StorageUtil.getSystemImagePath())
                .append("lx")
                .append(System.currentTimeMillis())
        // The extension is taken from the last dot of the file name onward, e.g. "a.b.png" gives
        // ".png". A file name with no dot gets no extension.
        val index = filePath.lastIndexOf(".").takeIf { it > filePath.lastIndexOf('/') } ?: -1
        if (index != -1) {
            val type = filePath.substring(index)
            downloadTmpPath.append(type)
        }
        // AttachmentStore.copy reports failure as -1; any other value is treated as a successful
        // copy.
        val result = AttachmentStore.copy(filePath, downloadTmpPath.toString())
        if (result != -1L) {
            try {
                val values = ContentValues(2)
                // The MIME type comes from the copy's extension; when the extension is missing or
                // unknown to MimeTypeMap, the gallery row is labelled image/jpeg.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtensionName(downloadTmpPath.toString()))
                values.put("mime_type", mimeType ?: "image/jpeg")
                // The _data column points the MediaStore row at the copied file's absolute path.
                values.put("_data", downloadTmpPath.toString())
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ToastUtils.showToastLong(this, getString(R.string.picture_save_to))
                // Asks the media scanner to index the new file so that gallery apps list it.
                sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(File(downloadTmpPath.toString()))))
            } catch (e: Exception) {
                ToastUtils.showToastLong(this, getString(R.string.picture_save_fail))
            }
        } else {
            ToastUtils.showToastLong(this, getString(R.string.picture_save_fail))
        }
    }

    /**
     * 设置图片
     */
    private fun setImage() {
        // The suffix check ignores case, so ".GIF" also takes the animated Glide path.
        if (filePath.endsWith(".gif", true)) {
            findViewById<PhotoView>(R.id.watch_image_view).visibility = View.VISIBLE
            Glide.with(this@WatchPicForFileActivity)
                    .asGif()
                    .load(filePath)
                    .apply(RequestOptions().placeholder(R.drawable.nim_image_download_failed))
                    .into(findViewById<PhotoView>(R.id.watch_image_view))
        } else {
            findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).visibility = View.VISIBLE
            // The starting zoom from getImageScale is shared by all three non-GIF branches, each
            // with the view state centred at source point (0, 0).
            val imageScale = ImageUtils.getImageScale(this, filePath)
            if (filePath.endsWith(".png", true)) {
                // PNGs are first drawn onto a background by drawBgForPNG; when that returns null,
                // the file is shown straight from its path instead.
                val bitmap = ImageUtils.drawBgForPNG(this, filePath)
                if (bitmap == null) {
                    findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).setImage(
                            ImageSource.uri(filePath),
                            ImageViewState(imageScale, PointF(0f, 0f), 0))
                } else {
                    findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).setImage(
                            ImageSource.bitmap(bitmap),
                            ImageViewState(imageScale, PointF(0f, 0f), 0))
                }
            } else {
                // The rotation that ImageUtil reads for the path is passed as the view's
                // orientation in degrees; for example, 90 shows the image turned a quarter.
                val degree = ImageUtil.getImageRotateByPath(filePath)
                findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).setImage(
                        ImageSource.uri(filePath),
                        ImageViewState(imageScale, PointF(0f, 0f), ((degree / 90f) * 90f).toInt()))
            }
        }
    }

    /**
     * Both views get the same handlers because setImage makes only one of them visible for a given
     * file.
     */
    private fun setListener() {
        findViewById<PhotoView>(R.id.watch_image_view).apply {
            setOnClickListener {
                finish()
            }
        }
        findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<PhotoView>(R.id.watch_image_view).setOnLongClickListener {
            showBottomDialog();
            return@setOnLongClickListener false
        }


        findViewById<SubsamplingScaleImageView>(R.id.watch_subsampling_scale_iv).setOnLongClickListener {
            showBottomDialog()
            return@setOnLongClickListener false
        }
    }

    private fun showBottomDialog() {
        // The menu is built only inside the detection callback, which carries whether a QR code
        // was found and its decoded text.
        FileActionHelper.detectQrCode(filePath, this, object : QrCodeCallback {
            override fun isHaveQrCode(isHaveQrCode: Boolean, result: String) {

                // The !! holds because onCreate finishes before setListener runs when the message
                // extra is missing.
                showBottomDialog(message!!, isHaveQrCode, result)
            }

        })
    }


    override fun getLayout(): Int {
        return R.layout.activity_watch_pic_for_file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置全屏状态
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // A missing path extra becomes an empty string, which is rejected just like a missing
        // message. Returning right after finish keeps setImage and setListener from running
        // without data.
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""
        message = intent.getSerializableExtra(EXTRA_MSG) as? IMMessage
        if (filePath.isEmpty() || message == null) {
            finish()
            return
        }
        setImage()
        setListener()
    }

    @SuppressLint("CheckResult")
    private fun showBottomDialog(message: IMMessage, isHaveQrCode: Boolean, result: String) {
        val map = mutableMapOf<String, View.OnClickListener>()
        if (isHaveQrCode) {
            val qrcodeTip = resources.getString(R.string.message_qrcode)
            map[qrcodeTip] = View.OnClickListener {
                // result is the decoded QR content from detection, handed to ScanCodeHelper to act
                // on.
                ScanCodeHelper.getInstance().handler(this, result, false)
            }
        }

        val tip = resources.getString(R.string.message_save_picture)
        map[tip] = View.OnClickListener {
            savePicture()
        }
        val sendTip = resources.getString(R.string.message_forwarding)
        map[sendTip] = View.OnClickListener {
            // Forwarding wraps the single message in a list and opens the conversation picker by
            // its ARouter path, flagged as a single forward rather than a merged one.
            val list = ArrayList<IMMessage>()
            list.add(message)
            //通过ARouter方式调起
            ARouter.getInstance().build("/contact/select/conversation")
                .withSerializable("selectMessageList", list)
                .withBoolean("isMergeForward", false)
                .withBoolean("isSingleForward", true)
                .navigation(this@WatchPicForFileActivity)
        }
        DialogUtils.showCommonBottomDialog(this, map)
    }

}
