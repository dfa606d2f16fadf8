/*
 * Shows an about screen with the app version and a protocol line in which two character ranges
 * open documents when tapped. onCreate calls initView, which formats the version name into a
 * string resource and then builds the clickable protocol text.
 */
package com.ixtavan.ei.me.ui.setting

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.AppUtils
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.ProtocolClickableSpan

@Route(path = "/me/personal/about")
class MeAboutLingXiActivity : BaseActivity() {
    override fun getLayout() = R.layout.activity_me_about_ling_xi

    override fun getTitle(context: Context) = getString(R.string.me_tab_info_about)

    override fun getLeftView(context: Context): View? = TitleBarHelper.createBackView(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        val appVersion = findViewById<TextView>(R.id.appVersion)
        // me_app_version is a format string, and the version name from AppUtils.getVerName fills
        // its placeholder.
        appVersion.text = String.format(
            resources.getString(R.string.me_app_version), AppUtils.getVerName(
                this
            )
        )
        setProtocolContent()
    }

    private fun setProtocolContent() {
        //隐私政策协议群内容
        val protocolStr = resources.getString(R.string.me_about_protocol)
        // The span offsets are fixed: characters 0–5 link to the privacy document and 13–18 link
        // to the service document. They must line up with the text of me_about_protocol. A string
        // shorter than 19 characters makes setSpan throw IndexOutOfBoundsException.
        val span = SpannableString(protocolStr)
        //设置点击事件
        span.setSpan(
            ProtocolClickableSpan(
                "https://docs.example/privacy.html",
                AppConfig.getApplication().resources.getString(R.string.me_protocol)
            ), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        span.setSpan(
            ProtocolClickableSpan(
                "https://docs.example/service.html",
                AppConfig.getApplication().resources.getString(R.string.me_service)
            ), 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod is what sends taps to the clickable spans. The transparent highlight
        // hides the selection colour that would otherwise flash on tap.
        findViewById<TextView>(R.id.appProtocol).apply {
            //点击时高亮设置透明
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = span
        }
    }
}
