/*
 * A tap on send asks the backend for a code and shows where the code went. When the code view
 * reports a complete entry, checkCode sends it. The answer's data is reshaped into SignInResult. A
 * missing token counts as a wrong code. A present token is stored in AuthManager, then the IM
 * login starts and the main screen replaces this one.
 */
package com.ixtavan.ei.me.ui.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.provider.IMLoginService
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.CurrentUserInfo
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.ui.widget.VerificationCodeViewByXml
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.LoginViewModel

/**
 * 平台登录: asks the backend to text a code to the account's phone, then checks the six digits
 * typed into VerificationCodeViewByXml. A checked code answers the sign-in (token and user info),
 * which AuthManager keeps; the IM login follows and the main screen opens.
 */
@Route(path = "/me/username/login")
class LoginActivity : BaseMvvmActivity<LoginViewModel>() {

    override fun getLayout(): Int = R.layout.me_activity_login

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getLoginViewModelFactory()

    override fun getTitle(context: Context): String = getString(R.string.me_login_title)

    /**
     * codeView is set in onCreate before any listener can use it.
     */
    private lateinit var codeView: VerificationCodeViewByXml

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        codeView = findViewById(R.id.loginCodeView)
        findViewById<TextView>(R.id.loginSendCode).setOnClickListener { sendCode() }
        // onComplete fires once the code view holds a full code. onTextChange is not used.
        codeView.setOnCodeFinishListener(object : VerificationCodeViewByXml.OnCodeFinishListener {
            override fun onTextChange(view: View, content: String) {
            }

            override fun onComplete(view: View, content: String) {
                checkCode(content)
            }
        })
    }

    private fun sendCode() {
        mViewModel.sendVerificationCode()
            .ioToMain()
            .subscribe({
                findViewById<TextView>(R.id.loginCodeTips).text = getString(R.string.me_login_code_sent_to, it.mobile)
                codeView.showSoftKeyBoard()
            }, {
                Blog.e(TAG, "sendVerificationCode: ${it.message}")
                // Every failure is logged, but only errors that are not ApiException get the
                // connection toast.
                if (it !is ApiException) R.string.common_connect_fail.showToast()
            })
            .addTo(mDisposable)
    }

    private fun checkCode(code: String) {
        mViewModel.checkVerificationCode(code)
            .ioToMain()
            .subscribe({
                // An answer that is not an HttpResponse gives null data, which onSignedIn treats
                // as a wrong code.
                onSignedIn((it as? HttpResponse<*>)?.data)
            }, {
                Blog.e(TAG, "checkVerificationCode: ${it.message}")
                // A rejected or failed check clears the boxes so that the code can be typed again.
                codeView.setEmpty()
                findViewById<TextView>(R.id.loginCodeTips).text = getString(R.string.me_login_code_wrong)
            })
            .addTo(mDisposable)
    }

    /** The sign-in answer: {accessToken, userInfo{imCode, displayNumber, name, ...}}. */
    private fun onSignedIn(data: Any?) {
        val gson = Gson()
        // The data arrives untyped, so it is written back to JSON and read into SignInResult.
        // Example: null data gives JSON "null", fromJson returns null, and the wrong-code path
        // below is taken.
        val result = gson.fromJson(gson.toJson(data), SignInResult::class.java)
        if (result?.accessToken.isNullOrEmpty()) {
            findViewById<TextView>(R.id.loginCodeTips).text = getString(R.string.me_login_code_wrong)
            return
        }
        // The !! cannot fail after the check above. A missing userInfo is stored as an empty
        // CurrentUserInfo.
        AuthManager.getInstance().login(result.accessToken!!, result.userInfo ?: CurrentUserInfo())
        (ARouter.getInstance().build("/message/imlogin").navigation() as? IMLoginService)?.startIMLogin(this)
        // The main screen opens and this activity finishes, so back does not return to the login.
        ARouter.getInstance().build("/app/main").navigation(this)
        finish()
    }

    /**
     * Gson fills these fields by name, so they must match the answer's JSON keys "accessToken" and
     * "userInfo".
     */
    private class SignInResult(val accessToken: String?, val userInfo: CurrentUserInfo?)

    companion object {
        private const val TAG = "LoginActivity"
    }
}
