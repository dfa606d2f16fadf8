/*
 * Shows a medal's image and name in a centered dialog, using one of two layouts and window heights
 * chosen by a ShowType stored in the fragment arguments. The two newInstance factories write those
 * arguments, and onCreateView reads them back into the lateinit fields. onViewCreated binds the
 * views and click handlers, onResume starts the animations, and onDestroyView cancels them. The
 * two animator fields are the state shared between setAnimate and onDestroyView.
 */
package com.ixtavan.ei.common.medal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.R
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.dp2px
import com.bumptech.glide.Glide

class MedalDetailsDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "MedalDetailsDialogFragment"
        const val MEDAL_FROM = "medalFrom"
        const val MEDAL_URL = "medalUrl"
        const val MEDAL_NAME = "medalName"
        const val MEDAL_TIME = "medalTime"
        const val MEDAL_ACCOUNT = "medalAccount"

        /**
         * 勋章墙打开
         */
        @JvmStatic
        fun newInstance(url: String, name: String, time: String): MedalDetailsDialogFragment {
            return MedalDetailsDialogFragment()
                    .apply {
                        arguments = Bundle().apply {
                            putSerializable(MEDAL_FROM, ShowType.TYPE_MEDAL_WALL)
                            putString(MEDAL_URL, url)
                            // Name and time are stored with putSerializable but are still String
                            // objects, so the getString calls in onCreateView read them back.
                            putSerializable(MEDAL_NAME, name)
                            putSerializable(MEDAL_TIME, time)
                        }
                    }
        }

        /**
         * 勋章获取通知打开
         */
        @JvmStatic
        fun newInstance(url: String, name: String, time: String, account: String): MedalDetailsDialogFragment {
            return MedalDetailsDialogFragment()
                    .apply {
                        arguments = Bundle().apply {
                            // Only this variant carries an account, which is passed on when
                            // opening the medal wall.
                            putSerializable(MEDAL_FROM, ShowType.TYPE_OBTAIN)
                            putString(MEDAL_URL, url)
                            putSerializable(MEDAL_NAME, name)
                            putSerializable(MEDAL_TIME, time)
                            putSerializable(MEDAL_ACCOUNT, account)
                        }
                    }
        }
    }

    enum class ShowType {
        TYPE_OBTAIN,
        TYPE_MEDAL_WALL,
    }

    private lateinit var showType: ShowType
    private lateinit var url: String
    private lateinit var name: String
    private lateinit var time: String
    private lateinit var account: String

    private var whiteLightAnimator: ObjectAnimator? = null
    private var bgAnimSet: AnimatorSet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A missing or unexpected value falls back to the medal wall variant.
        showType = arguments?.getSerializable(MEDAL_FROM) as? ShowType ?: ShowType.TYPE_MEDAL_WALL
        // orEmpty guarantees every lateinit field is initialized, so an absent argument shows up
        // as an empty string in the checks below.
        url = arguments?.getString(MEDAL_URL).orEmpty()
        name = arguments?.getString(MEDAL_NAME).orEmpty()
        time = arguments?.getString(MEDAL_TIME).orEmpty()
        account = arguments?.getString(MEDAL_ACCOUNT).orEmpty()

        Blog.i(TAG, "onCreateView showType=$showType url=$url name$name  time$time account$account")
        // Any empty required value requests dismissal. Account is required only for the obtain
        // variant.
        when {
            url.isEmpty() -> dismissAllowingStateLoss()
            name.isEmpty() -> dismissAllowingStateLoss()
            time.isEmpty() -> dismissAllowingStateLoss()
            (showType == ShowType.TYPE_OBTAIN && account.isEmpty()) -> dismissAllowingStateLoss()
        }
        // The wall variant uses 320dp and the obtain variant 395dp. Both are 280dp wide.
        var h = 320f.dp2px()
        var layoutRes = R.layout.medal_details_fragment_dialog
        if (showType == ShowType.TYPE_OBTAIN) {
            h = 395f.dp2px()
            layoutRes = R.layout.medal_obtain_fragment_dialog
        }

        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.drawable.medal_details_fragment_dialog_bg)
            decorView.setPadding(0, 0, 0, 0)
            setWindowAnimations(R.style.medalDialogWindowAnim)

            attributes = attributes.apply {
                width = 280f.dp2px()
                height = h
                dimAmount = 0.5f
            }
        }
        return inflater.inflate(layoutRes, container, false)
    }

    /**
     * Runs on every resume. setAnimate ends any previous animators first, so repeated resumes do
     * not stack them.
     */
    override fun onResume() {
        super.onResume()
        setAnimate()
    }

    override fun onDestroyView() {
        // Listeners are removed before cancel because cancelling also fires onAnimationEnd, which
        // would otherwise restart the sweep.
        whiteLightAnimator?.removeAllListeners()
        whiteLightAnimator?.cancel()
        whiteLightAnimator = null
        bgAnimSet?.cancel()
        bgAnimSet = null
        super.onDestroyView()
    }

    /**
     * 白光扫过动画循环播放；获得勋章时背景旋转并淡入淡出
     */
    private fun setAnimate() {
        // Posting defers the work until after layout, so iv_medal reports a real height. The sweep
        // distance is twice that height: a 100px medal moves the light from 0 to 200px.
        requireView().findViewById<ImageView>(R.id.iv_white_light).post {
            // Listeners are removed before end for the same reason: end fires onAnimationEnd,
            // which would start the old animator again.
            whiteLightAnimator?.removeAllListeners()
            whiteLightAnimator?.end()

            whiteLightAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_white_light), "translationX", 0f, (requireView().findViewById<ImageView>(R.id.iv_medal).height * 2).toFloat())
            whiteLightAnimator?.apply {
                if (showType == ShowType.TYPE_OBTAIN) {
                    // In the obtain variant the first sweep waits 2500 ms. Later cycles use the
                    // 1500 ms delay set in the listener.
                    startDelay = 2500
                }

                duration = 1000
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.run {
                            // Restarting from onAnimationEnd makes an endless loop of a 1000 ms
                            // sweep followed by a 1500 ms pause.
                            startDelay = 1500
                            start()
                        }
                    }
                })
                start()
            }
        }

        if (showType == ShowType.TYPE_OBTAIN) {
            requireView().findViewById<ImageView>(R.id.iv_medal_bg).post {
                // Any earlier background set is ended before a new one replaces it.
                bgAnimSet?.end()
                val animation1 = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_medal_bg), "rotation", 0f, 360f).apply {
                    duration = 5000
                    interpolator = LinearInterpolator()
                }
                // Five alpha keyframes over 2000 ms give four 500 ms segments: fade in until 500
                // ms, stay opaque until 1500 ms, then fade out. The 5000 ms rotation keeps running
                // after the image is transparent, and the set plays once.
                val animation2 = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_medal_bg), "alpha", 0f, 1f, 1f, 1f, 0f).apply {
                    duration = 2000
                    interpolator = LinearInterpolator()
                }
                bgAnimSet = AnimatorSet().apply {
                    play(animation1).with(animation2)
                    start()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        setClickListener()
    }

    private fun initView() {
        // Blocks outside-touch and default back cancellation. Back is instead handled by the key
        // listener in setClickListener.
        isCancelable = false

        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this)
                .load(url)
                .into(requireView().findViewById<ImageView>(R.id.iv_medal))

        requireView().findViewById<TextView>(R.id.tv_medal).text = name

        // The award time is written only for the medal wall variant.
        if (showType == ShowType.TYPE_MEDAL_WALL) {
            requireView().findViewById<TextView>(R.id.tv_time).text = time
        }
    }

    private fun setClickListener() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        if (showType == ShowType.TYPE_OBTAIN) {
            if (account.isNotEmpty()) {
                // Opens the medal wall route with the account as friendDisplayNumber.
                requireView().findViewById<TextView>(R.id.tv_look_my_medal).setOnClickListener {
                    // 携带账号跳转勋章墙
                    ARouter.getInstance().build("/me/medal_wall")
                        .withString("friendDisplayNumber", account)
                        .navigation(requireContext())
                    // Closes the dialog after navigation is requested.
                    dismissAllowingStateLoss()
                }
            }
        }

        // Consuming the back key lets it close the dialog even though the dialog is not
        // cancelable. Other keys return false and keep their default handling.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
                return@setOnKeyListener true
            }
            false
        }
    }

}
