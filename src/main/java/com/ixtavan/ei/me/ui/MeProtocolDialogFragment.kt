/*
 * Shows a full-screen privacy-policy dialog that the user cannot dismiss by tapping outside or
 * pressing back, so only its two buttons close it. onCreate sets the style, onCreateView inflates
 * the layout, and onViewCreated sizes the window. onActivityCreated then fills the policy text,
 * adds two tappable links and wires the buttons. Agreeing records consent, turns on data
 * collection and starts analytics before dismissing. Refusing dismisses the dialog and finishes
 * the host activity. Every dismissal is forwarded to the listener passed to setOnDismissListener.
 */
package com.ixtavan.ei.me.ui

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.ixtavan.ei.common.manager.Umeng
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.widget.SelectorTextView
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.ProtocolClickableSpan
import com.valravia.hubble.sdk.HubbleStatisticsSDK

class MeProtocolDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "MeProtocolDialogFragment"
        @JvmStatic
        fun newInstance() = MeProtocolDialogFragment()
    }

    /**
     * Plain field, not saved in the arguments, so a fragment recreated by the system starts with
     * null and its dismissals are not forwarded.
     */
    private var onDismissListener : DialogFragmentDismissListener?= null

    fun setOnDismissListener(onDismissListener: DialogFragmentDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Runs after onViewCreated, so requireView() returns the inflated layout for the three setup
     * calls.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
        setProtocolContent()
        setProtocolClickSpan()
    }

    private fun setProtocolClickSpan() {
        val clickable = SpannableString("你可以查看完整版《灵犀隐私政策》与《用户服务协议》")
        // Offsets are character indices in the string above, with the end exclusive: 8..16 covers
        // the first 《…》 title (index 15 is its closing 》) and 17..25 covers the second, ending at
        // the string length of 25.
        val protocolToServiceIndexStart = 8
        val protocolToServiceIndexEnd = 16
        val serviceToProtocolIndexStart = 17
        val serviceToProtocolIndexEnd = 25

        clickable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.protocolLink).context, R.color.color_FF6C00)),protocolToServiceIndexStart,protocolToServiceIndexEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The same range receives both the colour span and the click span, so the orange text is
        // exactly the tappable area.
        clickable.setSpan(ProtocolClickableSpan("https://app.example/privacy.html", AppConfig.application.resources.getString(R.string.me_protocol)),protocolToServiceIndexStart,protocolToServiceIndexEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        clickable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.protocolLink).context, R.color.color_FF6C00)),serviceToProtocolIndexStart,serviceToProtocolIndexEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        clickable.setSpan(ProtocolClickableSpan("https://app.example/service.html", AppConfig.application.resources.getString(R.string.me_service)),serviceToProtocolIndexStart,serviceToProtocolIndexEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        // A transparent highlight stops the TextView from tinting the link background while it is
        // pressed.
        requireView().findViewById<TextView>(R.id.protocolLink).highlightColor = Color.TRANSPARENT//设置点击后的颜色
        // Without LinkMovementMethod, the TextView does not pass taps to the clickable spans.
        requireView().findViewById<TextView>(R.id.protocolLink).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.protocolLink).text = clickable
    }

    private fun setProtocolContent() {
        requireView().findViewById<TextView>(R.id.meProtocolContent).text =
            "本软件尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本软件会按照本隐私权政策的规定使用和披露您的个人信息。但本软件将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本软件不会将这些信息对外披露或向第三方提供。本软件会不时更新本隐私权政策。您在同意本软件服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本软件服务使用协议不可分割的一部分。 \n" +
                    "1.适用范围 \n" +
                    "a)在您使用本软件网络服务，本软件自动接收并记录的您的手机上的信息，包括但不限于您的健康数据、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据； \n" +
                    "2.信息的使用 \n" +
                    "a)在获得您的数据之后，本软件会将其上传至服务器，以生成您的排行榜数据，以便您能够更好地使用服务。\n" +
                    "3.我们通过间接方式收集到的您的个人信息我们会从关联方、第三方合作伙伴获取您授权的相关信息。我们将在符合相关法律法规规定，并依据与关联方或第三方合作伙伴的约定、确信其提供的个人信息来源合法的前提下，收集并使用您的这些个人信息 \n" +
                    "4.信息披露 \n" +
                    "a)本软件不会将您的信息披露给不受信任的第三方。 \n" +
                    "b)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露； \n" +
                    "c)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露； \n" +
                    "5.信息存储和交换 本软件收集的有关您的信息和资料将保存在本软件及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本软件收集信息和资料所在地的境外并在境外被访问、存储和展示。 \n" +
                    "6.信息安全 \n" +
                    "a)在使用本软件网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本软件客服，以便本软件采取相应措施。"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before DialogFragment builds
        // its dialog.
        setStyle(STYLE_NORMAL,R.style.Custom_Dialog_FullScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag hides the status bar, and MATCH_PARENT stretches the dialog window over the
        // whole screen.
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setCanceledOnTouchOutside(false)
        // isCancelable false also blocks the back key, so agree and refuse are the only ways out.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.me_protocal_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework's own dismissal handling, for both buttons.
        onDismissListener?.onDismiss(dialog)
    }

    private fun initListener() {
        requireView().findViewById<SelectorTextView>(R.id.meAgreeProtocolContent).setOnClickListener {
            // Consent is stored before the SDK calls, so an exception during analytics start-up
            // does not undo it.
            AuthManager.getInstance().setPrivateProtocol(true)
            try {
                //友盟初始化
                HubbleStatisticsSDK.setEnableCollectUserData(true)
                Umeng.init(AppConfig.application)
            }catch (e : Exception){
                e.printStackTrace()
            }
            dialog?.dismiss()
        }

        requireView().findViewById<TextView>(R.id.meRefuseProtocolContent).setOnClickListener {
            dialog?.dismiss()
            // Refusing also closes the host activity, so the user cannot continue past the dialog.
            activity?.finish()
        }
    }
}
