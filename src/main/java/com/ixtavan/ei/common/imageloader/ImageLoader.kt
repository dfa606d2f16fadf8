/*
 * Defines the contract for an image loader bound to a Context. Subclasses load a URL into an
 * ImageView, preload it, or download it, either blocking and returning a String or as an
 * Observable. Options and a listener are set through chained setters and kept for subclasses to
 * read.
 */
package com.ixtavan.ei.common.imageloader

import android.content.Context
import android.widget.ImageView
import io.reactivex.Observable
import java.util.concurrent.ExecutionException

/**
 * Image Loader Component
 *  1. loadUrl 方法，用于网络图片加载
 *  2. downloadSync，同步下载图片
 *
 *  将 io.reactivex.Observable 暴露给外层调用
 */
abstract class ImageLoader(protected val context: Context) {

    protected var loadOptions: LoadOptions = LoadOptions()

    protected var imageLoadingListener: ImageLoadingListener? = null

    fun config(loadOptions: LoadOptions): ImageLoader {
        this.loadOptions = loadOptions
        return this
    }

    fun imageLoaderListener(imageLoadingListener: ImageLoadingListener): ImageLoader {
        this.imageLoadingListener = imageLoadingListener
        return this
    }


    abstract fun loadUrl(view: ImageView, url: String)


    abstract fun preload(url: String)


    @Throws(InterruptedException::class, ExecutionException::class)
    abstract fun download(url: String): String?

    abstract fun downloadSync(url: String): Observable<String>
}
