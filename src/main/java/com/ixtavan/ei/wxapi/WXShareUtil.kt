/*
 * Sends content to WeChat through AppConfig.wxApi. Link shares get a thumbnail downloaded from a
 * URL, and image shares are read through a FileProvider content URI. Image sharing can chain three
 * calls: captureWebView makes a bitmap, bitmapSaveFile writes it on an IO thread, and
 * shareLongImageToWX takes the emitted File. shareToWeChat checks that WeChat is installed and
 * recent enough, then builds and sends the link on the disk IO executor.
 */
package com.ixtavan.ei.wxapi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.text.TextUtils
import android.webkit.WebView

import androidx.core.content.FileProvider

import com.ixtavan.ei.library.AppExecutors
import com.ixtavan.ei.library.R
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.FileUtil
import com.ixtavan.ei.library.utils.ImageUtils
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.showToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL

/**
 * 微信分享
 */
internal object WXShareUtil {

  private const val TAG = "WXShareUtil"

  /**
   * Builds a webpage message and sends it. The thumbnail download blocks, so the only caller,
   * shareToWeChat, runs this off the calling thread.
   */
  private fun weChatShare(
    scene: Int,
    webpageUrl: String,
    title: String,
    description: String,
    imageUrl: String
  ) {
    val req: SendMessageToWX.Req
    val msg: WXMediaMessage

    msg = WXMediaMessage(WXWebpageObject().apply {
      this.webpageUrl = webpageUrl
    })
    msg.title = title
    //title为空时将url作为title
    if (TextUtils.isEmpty(title)) {
      msg.title = webpageUrl
    } else {
      msg.title = title
    }
    // An empty description falls back to a fixed default text, so the card never shows a blank
    // description.
    if (TextUtils.isEmpty(description)) {
      msg.description = "创造美好成为美好"
    } else {
      msg.description = description
    }
    try {
      // Downloads synchronously; any failure, including a null decode, is caught below and the
      // link is sent without a thumbnail.
      val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) } //网络图片
      // Forces 150 by 150 regardless of aspect ratio; for example, a 600x300 image is squashed to
      // a square.
      val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
      bitmap.recycle()

      msg.thumbData = bmpToByteArray(thumbBmp, true)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    req = SendMessageToWX.Req()
    req.transaction = buildTransaction("webpage")
    req.message = msg
    req.scene = scene

    AppConfig.wxApi.sendReq(req)
  }

  /**
   * Writes the bitmap as a JPEG into the app's shareData folder and emits that File once. With
   * needSaveToGallery, it also copies the file to the system image folder and refreshes the
   * gallery.
   */
  fun bitmapSaveFile(
    context: Context,
    bitmap: Bitmap,
    needSaveToGallery: Boolean = false
  ): Observable<File> {

    // Cold Observable: nothing is written until a subscriber arrives, and subscribeOn moves the
    // work to the IO scheduler.
    return Observable.create<File> { emitter ->
      var out: OutputStream? = null
      try {

        val fileName = "img_" + System.currentTimeMillis() + ".jpg"
        var file: File? = null
        val folder = File(context.getExternalFilesDir(null), "shareData")
        if (!folder.exists()) {
          folder.mkdirs()
        } else {
          // Deletes every earlier file first, so the folder holds only the newest image; a file
          // emitted by an earlier call is gone after the next one.
          folder.listFiles()?.forEach {
            if (it.isFile) {
              it.delete()//防止shareData目录下的文件越攒越多
            }
          }
        }
        file = File(folder, fileName)

        out = BufferedOutputStream(FileOutputStream(file))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        // The flush is needed before the copy below, because the stream is only closed in finally.
        out.flush()

        if (needSaveToGallery) {
          try {
            val picSaveFile = File(FileUtil.getSystemImagePath(), file.name)
            val copySuccess = FileUtil.copy(file.absolutePath, picSaveFile.absolutePath)
            //将图片保存在本地，供分享使用，若保存手机成功，则更新相册
            if (copySuccess != -1L) {
              ImageUtils.updateGallery(context, picSaveFile.absolutePath)
              ToastUtils.showSuccessImageToast(context, "图片已保存到手机")
            } else {
              ToastUtils.showFailImageToast("图片保存失败")
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        emitter.onNext(file)
        emitter.onComplete()
      } catch (e: Exception) {
        Blog.e(TAG, "Failed to save img to local.")
        e.printStackTrace()
        // A write failure reaches the subscriber as onError, and no File is emitted.
        emitter.onError(e)
      } finally {
        try {
          out?.close()
        } catch (e: Exception) {
          e.printStackTrace()
          Blog.e(TAG, "Failed to close OutputStream.")
        }
      }
    }.subscribeOn(Schedulers.io())
  }


  /**
   * 截屏
   */
  fun captureWebView(webView: WebView): Bitmap? {
    try {
      // Height is content height times zoom, rounded; for example, 1000 * 2.0 + 0.5 = 2000.5
      // becomes 2000 pixels.
      val heightNew = (webView.contentHeight * webView.scale + 0.5).toInt()
      // RGB_565 takes two bytes per pixel, so a 1080x2000 capture needs about 4.3 MB.
      val bitmap = Bitmap.createBitmap(webView.width, heightNew, Bitmap.Config.RGB_565)
      val canvas = Canvas(bitmap)
      webView.draw(canvas)
      return bitmap
    } catch (e: OutOfMemoryError) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return null
  }

  /**
   * Shows a toast and returns false when WeChat is missing or its reported API level is below the
   * constant; otherwise returns true.
   */
  fun checkVersionValid(): Boolean {
    if (!AppConfig.wxApi.isWXAppInstalled) {
      showToast(AppConfig.application.resources.getString(R.string.common_install_we_chat_tips))
      return false
    } else if (AppConfig.wxApi.wxAppSupportAPI < 654314752) {
      showToast(AppConfig.application.resources.getString(R.string.common_we_chat_version_low_tips))
      return false
    }
    return true
  }

  /**
   * Returns an empty string for a null or missing file; otherwise it returns a FileProvider
   * content URI for the file.
   */
  private fun getFileUri(context: Context, file: File?): String {
    if (file == null || !file.exists()) {
      return ""
    }
    val contentUri =
      FileProvider.getUriForFile(context, "com.ixtavan.ei.wechatShare", file)
    // Grants read access on this URI to the com.tencent.mm package so it can open the image.
    context.grantUriPermission(
      "com.tencent.mm",
      contentUri,
      Intent.FLAG_GRANT_READ_URI_PERMISSION
    )
    return contentUri.toString()
  }

  /**
   * 长图分享
   */
  fun shareLongImageToWX(context: Context, file: File?, bitmap: Bitmap, scene: Int) {

    val imageObject = WXImageObject().apply {
      setImagePath(getFileUri(context, file))
    }
    val msg = WXMediaMessage(imageObject)

    // Recycles the caller's bitmap after scaling, so the caller must not use it afterwards; the
    // 60x150 thumbnail keeps a tall shape.
    val thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 150, true)
    bitmap.recycle()

    msg.thumbData = bmpToByteArray(thumbBmp, true)
    val req = SendMessageToWX.Req().apply {
      transaction = buildTransaction("img")
      message = msg
      this.scene = scene
    }

    AppConfig.wxApi.sendReq(req)
  }

  private fun buildTransaction(type: String?): String {
    // A null type yields only the millisecond count; otherwise the type is prefixed, for example
    // "img" followed by the digits.
    return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
  }

  /**
   * Compresses to PNG, where the quality of 100 is ignored because PNG is lossless; with
   * needRecycle, the bitmap is recycled once its bytes are written.
   */
  private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
      bmp.recycle()
    }
    val result = output.toByteArray()
    try {
      output.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return result
  }


  fun shareToWeChat(
    scene: Int,
    webPageUrl: String,
    title: String,
    desc: String,
    imageUrl: String
  ) {
    Blog.d(TAG,
        "scene:" + scene + " webPageUrl:" + webPageUrl + " title:" + title + " desc:" + desc + " imageUrl:" + imageUrl)
    if (!AppConfig.wxApi.isWXAppInstalled) {
      showToast(
          AppConfig.application.resources.getString(R.string.common_install_we_chat_tips))
      return
    }

    // Only timeline sharing gets the API level check; other scenes need just an installed WeChat.
    if (scene == SendMessageToWX.Req.WXSceneTimeline) {
      if (AppConfig.wxApi.wxAppSupportAPI < 553779201) {
        showToast(
            AppConfig.application.resources.getString(R.string.common_we_chat_version_low_tips))
        return
      }
    }

    // The share downloads a thumbnail over the network, so it runs on the disk IO executor instead
    // of the calling thread.
    AppExecutors.instance.diskIO().execute {
      weChatShare(scene, webPageUrl, title, desc, imageUrl)
    }

  }

}
