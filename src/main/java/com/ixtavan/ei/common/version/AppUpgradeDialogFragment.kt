/*
 * Shows an upgrade dialog for the NewVersionInfo passed through its arguments, and drives the
 * download-then-install flow. On view creation it picks forced or optional mode and fills the
 * title, version and release notes. It then hashes any package file already on disk and compares
 * the result with the expected MD5. While the fragment sits between onResume and onDestroyView it
 * is AppUpgradeDownloadUtil's DownLoadCallBack, so progress, failure and completion events update
 * the progress bar and the Lottie animations. Completion starts the install only if the dialog is
 * visible and the user tapped update; on Android O and later this may first go to the
 * unknown-sources settings screen and come back through onActivityResult.
 */
package com.ixtavan.ei.common.version

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.FileProviderUtils
import com.ixtavan.ei.library.utils.MD5
import com.ixtavan.ei.library.utils.SysInfoUtil
import com.ixtavan.ei.library.utils.dp2px
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.Callable

/**
 * 版本升级弹窗
 **/
class AppUpgradeDialogFragment : DialogFragment(), DownLoadCallBack {

    companion object {
        /**
         * onActivityResult matches this code to recognise the return from the unknown-app-sources
         * settings screen that checkAndInstall opens.
         */
        const val REQUEST_CODE_INSTALL = 212
        const val TAG = "AppUpgradeDialogFragment"
        /**
         * newInstance writes the version info to the arguments Bundle under this key, and initData
         * reads it back from there.
         */
        private const val KEY_VERSION_INFO = "version_info"

        /**
         * The version info goes into the arguments rather than a constructor, so it survives when
         * the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(newVersionInfo: NewVersionInfo): AppUpgradeDialogFragment {
            return AppUpgradeDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_VERSION_INFO, newVersionInfo)
                }
            }
        }
    }

    /**
     * Set in initData from the version name. Only installApp, installAppNew and refreshTitle read
     * it, and each needs initData to have run first.
     */
    private lateinit var toDownloadLocalFile: File
    private lateinit var newVersionInfo: NewVersionInfo
    /**
     * Holds the MD5-check subscription. It is disposed in onDestroyView so that no late result
     * touches a destroyed view.
     */
    private val mDispose = CompositeDisposable()
    /**
     * True when the upgrade is forced. Every install path and the refused-permission branch then
     * skip dismissing, so the dialog stays on screen.
     */
    private var mIsForce = false

    /**
     * downloadComplete reads this flag and starts the install only when it is true.
     */
    var userClickUpdateBt = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Full-screen window with zero decor padding and a translucent background colour, so the
        // inflated layout draws its own card. dimAmount 0.2 keeps the dim behind it light.
        val window = dialog?.window
        window?.run {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.color.color_33202237)
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0.2f
            }
        }
        return inflater.inflate(R.layout.common_app_upgrade_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // The callback is registered here and released in onDestroyView, so download events reach
        // this dialog only while its view exists and after it has resumed at least once.
        AppUpgradeDownloadUtil.setCallback(this)
        Blog.i(TAG, "appUpgradeLog->onResume")
    }

    override fun onStop() {
        super.onStop()
        Blog.i(TAG, "appUpgradeLog->onStop")
    }

    override fun onDestroyView() {
        // The looping animation is stopped and hidden before the view is torn down, since nothing
        // else in this class stops it.
        view?.findViewById<LottieAnimationView>(R.id.lottieLoopView)?.run {
            cancelAnimation()
            visibility = View.GONE
        }
        super.onDestroyView()
        // After release, later download events no longer reach this instance. Disposing stops a
        // pending MD5 result from calling updateAlready.
        AppUpgradeDownloadUtil.releaseCallback()
        mDispose.dispose()
        Blog.i(TAG, "appUpgradeLog->onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Blog.i(TAG, "appUpgradeLog->onDestroy")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INSTALL) {
            // The install proceeds if settings returned RESULT_OK. On O and later it also proceeds
            // if the permission now reads as granted, so an enabled permission counts even when
            // the result code is not OK.
            if (resultCode == Activity.RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        requireContext().packageManager.canRequestPackageInstalls())
            ) {
                installApp()
            } else {
                Blog.i(TAG, "appUpgradeLog->安装失败")
                // In forced mode the dialog stays open after a refused permission, so the user can
                // tap update again.
                if (!mIsForce) {
                    dismissAllowingStateLoss()
                }
            }
        }
        Blog.i(TAG, "appUpgradeLog->onActivityResult: $requestCode $resultCode")
    }

    private fun initData() {
        (arguments?.get(KEY_VERSION_INFO) as? NewVersionInfo)?.also {
            newVersionInfo = it
            // isForceUpgrade is given the running app's version name. Forced mode hides the close
            // button, ignores back and outside touches, and shows the forced-update tip.
            if (newVersionInfo.isForceUpgrade(AppConfig.versionInfo.name)) {
                requireView().findViewById<ImageView>(R.id.closeImageView).visibility = View.GONE
                isCancelable = false
                mIsForce = true
                requireView().findViewById<TextView>(R.id.forceUpdateTips).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.closeImageView).visibility = View.VISIBLE
                isCancelable = true
                mIsForce = false
                requireView().findViewById<TextView>(R.id.forceUpdateTips).visibility = View.GONE
            }
            Blog.i(TAG, "appUpgradeLog->是否强制升级：$mIsForce.")
            // The local package path comes from the new version name, so each version has its own
            // file.
            toDownloadLocalFile = AppUpgradeDownloadUtil.getToDownloadFile(it.versionName)
            initUpdateContent()
        } ?: run {
            dismiss()
            Blog.i(TAG, "appUpgradeLog->initData: newVersionInfo == null")
        }
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // StartUpdateClickListener receives this fragment so it can act on the download and
        // install methods.
        requireView().findViewById<TextView>(R.id.startUpdateTextView)
            .setOnClickListener(StartUpdateClickListener(this))
    }

    @SuppressLint("SetTextI18n")
    private fun initUpdateContent() {
        requireView().findViewById<TextView>(R.id.findNewVersionTextView).text =
            Spanny().append(getString(R.string.common_find_new_version), FakeBoldSpan())
        requireView().findViewById<TextView>(R.id.startUpdateTextView).text =
            Spanny().append(getString(R.string.common_app_upgrade), FakeBoldSpan())
        // A blank version name shows as "(Vei)". For example, "2.3.0" shows as "(V2.3.0)".
        val versionName = if (newVersionInfo.versionName.isEmpty()) "ei" else newVersionInfo.versionName
        requireView().findViewById<TextView>(R.id.versionCodeTextView).text = "(V${versionName})"

        val adapter = UpdateContentAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.contentRecyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Adds a 4dp gap below every release-note row.
                    outRect.bottom = this@AppUpgradeDialogFragment.resources.getDimensionPixelSize(R.dimen.dp_4)
                }
            })
        }
        Blog.i(TAG, "appUpgradeLog->升级版本说明：${newVersionInfo.releaseNote}")
        // The notes are split on "|". For example, "Fix crash|New theme" gives two rows, and a
        // trailing "|" gives an empty last row. Blank notes leave the list empty.
        if (!TextUtils.isEmpty(newVersionInfo.releaseNote)) {
            val list = newVersionInfo.releaseNote.split("|")
            Blog.i(TAG, "appUpgradeLog->升级版本说明2：$list")
            adapter.setData(list)
        }

        refreshTitle()
    }

    /**
     * Shows one TextView row for each release-note line.
     */
    private class UpdateContentAdapter(val mContext: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = arrayListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return UpdateContentAdapterViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.common_app_upgrade_adapter_item, null)
            )
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setData(data: List<String>) {
            dataList.clear()
            dataList.addAll(data)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as UpdateContentAdapterViewHolder).refresh(dataList[position])
        }

    }

    private class UpdateContentAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun refresh(data: String) {
            itemView.findViewById<TextView>(R.id.contentTextView).text = data
        }
    }

    /**
     * Differs from installApp only in its action, ACTION_INSTALL_PACKAGE instead of ACTION_VIEW.
     * startInstall uses it when RockUtils.isInstallAppNewMethod() is true, which skips the O
     * permission check.
     */
    private fun installAppNew() {
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package is exposed as a content URI. On N and later the read grant lets the
            // installer open it.
            val fileUri = FileProviderUtils.uriFromFile(requireContext(), toDownloadLocalFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            setDataAndType(fileUri, "application/vnd.android.package-archive")
        }
        requireActivity().startActivity(intent)
        if (!mIsForce) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The default install path. checkAndInstall and onActivityResult use it once the permission is
     * known to be granted.
     */
    private fun installApp() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val fileUri = FileProviderUtils.uriFromFile(requireContext(), toDownloadLocalFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            setDataAndType(fileUri, "application/vnd.android.package-archive")
        }
        requireActivity().startActivity(intent)
        if (!mIsForce) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns without doing anything when the app is not in the foreground, so no install screen
     * opens from the background. Otherwise it tries the new-method path first, then the O
     * permission check, then the direct install.
     */
    fun startInstall() {
        if (!SysInfoUtil.isAppOnForeground(AppConfig.application)) {
            return
        }
        if (RockUtils.isInstallAppNewMethod()) {
            installAppNew()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkAndInstall()
        } else {
            installApp()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkAndInstall() {
        // Tells whether the user has allowed this app to install unknown apps.
        val installAllowed: Boolean = requireContext().packageManager.canRequestPackageInstalls()
        Blog.i(TAG, "appUpgradeLog->installAllowed: $installAllowed")
        if (installAllowed) {
            //执行安装  
            installApp()
        } else {
            //跳转至“安装未知应用”权限界面，引导用户开启权限  
            val uri = Uri.parse("package:${requireContext().packageName}")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
            // If the user grants "install unknown apps", onActivityResult sees the granted
            // permission and the install starts from there.
            startActivityForResult(intent, REQUEST_CODE_INSTALL)
        }
    }

    /**
     * The progress views are restored first, so the update button comes back whether or not the
     * install starts.
     */
    override fun downloadComplete() {
        showProcess(false)
        if (isVisible && userClickUpdateBt) {
            Blog.i(TAG, "appUpgradeLog->当前升级弹窗正在显示，且用户点击过升级按钮，跳转安装...")
            startInstall()
        } else {
            Blog.i(TAG, "appUpgradeLog->当前升级弹窗没有在前台显示或用户没有点击升级按钮，不跳转安装")
        }
    }

    /**安装包已下载完成时的状态*/
    override fun updateAlready() {
        // Called by refreshTitle when the MD5 matches, and also as a download callback. It swaps
        // the title text and sets a 44dp left margin.
        requireView().findViewById<TextView>(R.id.findNewVersionTextView)?.run {
            text = Spanny().append(
                AppConfig.application.getString(R.string.common_package_is_downloaded),
                FakeBoldSpan()
            )
        }
        requireView().findViewById<TextView>(R.id.findNewVersionTextView)?.layoutParams?.run {
            if (this is ConstraintLayout.LayoutParams) {
                setMargins(dp2px(44f), 0, 0, 0)
            }
        }
    }

    /**
     * A failure only brings the update button back; no message is shown.
     */
    override fun updateFailed() {
        showProcess(false)
    }

    /**
     * For example, 42 moves the bar to 42 and shows "正在努力下载 42%…".
     */
    override fun updateProgress(progress: Int) {
        requireView().findViewById<ProgressBar>(R.id.downLoadProgress)?.progress = progress
        requireView().findViewById<TextView>(R.id.downLoadProgressTextView)?.text = "正在努力下载 $progress%…"
    }

    /**
     * true swaps the button for the progress bar and text and starts the animations. false swaps
     * them back but leaves any running Lottie animation alone.
     */
    fun showProcess(showProcess: Boolean) {
        if (showProcess) {
            requireView().findViewById<TextView>(R.id.startUpdateTextView).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.downLoadProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.downLoadProgressTextView).visibility =
                View.VISIBLE
            showLottie()
        } else {
            requireView().findViewById<TextView>(R.id.startUpdateTextView).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.downLoadProgress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.downLoadProgressTextView).visibility =
                View.GONE
        }
    }

    /**显示lottie动画*/
    private fun showLottie() {
        // The start animation plays once. Its end listener below then hides it and starts the loop
        // animation, which was only loaded here.
        requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)?.visibility =
            View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)
            ?.setImageAssetsFolder("lottie/updateStart/images") // 配置图片文件夹的路径
        requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)
            ?.setAnimation("lottie/updateStart/data.json") // 配置动画源 json文件路径
        requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)?.playAnimation() //开始播放

        requireView().findViewById<LottieAnimationView>(R.id.lottieLoopView)
            ?.setImageAssetsFolder("lottie/updateLoop/images") // 配置图片文件夹的路径
        requireView().findViewById<LottieAnimationView>(R.id.lottieLoopView)
            ?.setAnimation("lottie/updateLoop/data.json") // 配置动画源 json文件路径
        // The listener removes itself on end, so repeated showLottie calls do not stack listeners.
        requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)?.visibility =
                    View.GONE
                requireView().findViewById<LottieAnimationView>(R.id.lottieStartView)
                    ?.removeAnimatorListener(this)
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoopView)?.run {
                    visibility = View.VISIBLE
                    playAnimation()
                }
            }

            // A cancelled start animation stays visible, and the loop animation is never started.
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    /**
     * 校验已下载安装包的MD5，一致时更新为已下载状态。
     */
    private fun refreshTitle() {
        // The callable hashes the file only if it exists and returns "" otherwise.
        val observable: Observable<String> = Observable.fromCallable(Callable<String> {
            if (toDownloadLocalFile.exists()) {
                MD5.getFileMD5(toDownloadLocalFile)
            } else {
                ""
            }
        })
        val ioMainObservable = observable.ioToMain()

        // The hash is compared with apkMd5. A mismatch leaves the title unchanged, and errors are
        // only printed.
        ioMainObservable.subscribe(Consumer<String> {

            //校验成功。
            if (it == newVersionInfo.apkMd5) {
                updateAlready()
            }

        }, Consumer<Throwable> { it.printStackTrace() }).addTo(mDispose)
    }

}
