/*
 * Full-screen launch page that loads the image at the URL in the passed LaunchPageData with Glide.
 * Once the image is ready, it shows a skip button that counts down the show time and then closes
 * the page. start puts the data in the intent under "data", and onCreate reads it back before
 * initView starts the load. If the load fails, no countdown runs and the page stays until the skip
 * button is pressed or a CreateAVCallPageEvent arrives on EventBus. Lifecycle callbacks report
 * trace points to LaunchManager.
 */
package com.ixtavan.ei.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.R
import com.ixtavan.ei.common.data.vo.LaunchPageData
import com.ixtavan.ei.common.event.CreateAVCallPageEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.efs.sdk.launch.LaunchManager
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LaunchPageActivity : AppCompatActivity() {
    companion object {
        fun start(activity: Activity, launchPageData: LaunchPageData) {
            val intent = Intent(activity, LaunchPageActivity::class.java)
            intent.putExtra("data", launchPageData)
            activity.startActivity(intent)
            // Passing 0 for both animations opens the page with no transition; finish does the
            // same when it closes.
            activity.overridePendingTransition(0, 0)
        }
    }

    private var launchPageData: LaunchPageData? = null
    private lateinit var imageView: ImageView
    private lateinit var closeView: TextView
    /**
     * Handler() binds to the looper of the thread that constructs the activity, so the countdown
     * posts run there.
     */
    private val handler = Handler()

    private fun initView() {
        imageView = findViewById(R.id.launch_page_layout_iv)
        closeView = findViewById(R.id.launch_page_layout_close)
        closeView.setOnClickListener {
            finish()
        }
        Glide.with(this)
            .load(launchPageData?.url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadSuccess()
                    // Returning false lets Glide still put the drawable into imageView.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal handling, and
                    // onLoadSuccess is never called.
                    return false
                }

            })
            .into(imageView)
    }

    private fun onLoadSuccess() {
        // The skip button is only shown once the image is ready.
        closeView.visibility = TextView.VISIBLE
        // A missing LaunchPageData or a null showTime falls back to a one-second countdown.
        updateTime(launchPageData?.showTime ?: 1000L)
    }

    @SuppressLint("SetTextI18n")
    private fun updateTime(showTime: Long) {
        // Example with 2500: shows 2 and waits 1000, shows 1 and waits 1000, shows 0 and waits
        // 500, then -500 reaches this branch and finishes, 2500 ms in all.
        if (showTime <= 0) {
            finish()
        } else {
            // Integer division truncates, so 2500 ms shows as 2.
            closeView.text = "跳过 " + (showTime / 1000).toString()
            // Tick once per second, or sooner for the final partial second
            handler.postDelayed({
                updateTime(showTime - 1000L)
            }, showTime.coerceAtMost(1000L))
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LaunchManager.onTracePage(
            this,
            "page_onCreate", true
        )
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .transparentBar()
            .init()
        setContentView(R.layout.app_launch_page_layout)
        // as? yields null when the extra is missing or of another type, and the defaults above
        // then apply.
        launchPageData = intent.getSerializableExtra("data") as? LaunchPageData
        initView()
    }

    @Subscribe
    fun onCreateAVCallPageEvent(@Suppress("UNUSED_PARAMETER") event: CreateAVCallPageEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dropping pending posts stops a queued updateTime from calling finish after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)  //取消所有消息
    }

    override fun onRestart() {
        super.onRestart()
        LaunchManager.onTracePage(
            this,
            "page_onReStart", true
        )
    }

    override fun onResume() {
        super.onResume()
        LaunchManager.onTracePage(
            this,
            "page_onResume", false
        )
    }

    override fun onStart() {
        super.onStart()
        LaunchManager.onTracePage(
            this,
            "page_onStart", true
        )
    }

    override fun onStop() {
        super.onStop()
        LaunchManager.onTracePage(
            this,
            "page_onStop", true
        )
    }
}
