/*
 * Re-encodes a video through RxFFmpeg into an H.264 MP4 whose shorter side is scaled to 540
 * pixels. The single shared instance starts a run with runFFmpeg, which reports to the caller's
 * subscriber. exit stops the shared RxFFmpegInvoke. Each run also writes its full command line to
 * the log and to crash-report user data.
 */
package com.netease.nim.uikit.business.session.helper

import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.tencent.bugly.crashreport.CrashReport
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.util.Arrays

class VideoCompressHelper private constructor() {
    companion object {

        @JvmStatic
        val instance = VideoCompressHelper()
    }

    fun exit() {
        RxFFmpegInvoke.getInstance().exit()
    }

    fun runFFmpeg(inputPath: String?, outputPath: String?, subscriber: RxFFmpegSubscriber?) {
        val commandList = RxFFmpegCommandList().apply {
            append("-i")
            append(inputPath)
            //设置文件写入队列大小
            append("-max_muxing_queue_size")
            append("4096")
            //设置视频宽高
            append("-vf")
            // For portrait or square input (iw <= ih) the width becomes 540, otherwise the height
            // does. -2 keeps the aspect ratio with an even size, so 1080x1920 becomes 540x960 and
            // 1920x1080 becomes 960x540.
            append("scale='if(lte(iw,ih),540,-2)':'if(lte(iw,ih),-2,540)'")
            //设置视频编码器
            append("-c:v")
            append("libx264")
            //设置编码模式
            append("-preset")
            append("superfast")
            //设置压缩质量
            append("-crf")
            // A higher crf means stronger compression and lower quality.
            append("26")
            //更改视频封装格式
            append("-f")
            append("mp4")
            //输出
            append(outputPath)
        }
        val cmds = commandList.build()

        // Arrays.toString gives the bracketed, comma-separated form of the argument array.
        val ffmpeg = Arrays.toString(cmds)
        Blog.d("VideoCompressHelper", ffmpeg)
        CrashReport.putUserData(AppConfig.application, "ffmpeg", ffmpeg)
        // Only the text from index 200 onward is stored again, under the second key ffmpeg1.
        if (ffmpeg.length > 200) {
            CrashReport.putUserData(AppConfig.application, "ffmpeg1", ffmpeg.substring(200))
        }


        // Debug output is switched on again for every run.
        RxFFmpegInvoke.getInstance().setDebug(true)

        // The run starts as soon as the subscriber is attached. Progress, completion and errors
        // arrive only through that subscriber.
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmds).subscribe(subscriber)

    }

}
