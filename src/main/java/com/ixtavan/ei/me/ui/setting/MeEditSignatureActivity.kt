/*
 * The field starts from the "text" extra, and the list below it shows what SignatureHistoryHelper
 * has stored. "完成" sends the trimmed text through ProfileViewModel.saveSignature. Only after the
 * server accepts it is the text added to the history and the screen closed. The history title is
 * hidden when the history is empty at start or when a SignatureHistoryRemoveToZeroEvent arrives.
 */
package com.ixtavan.ei.me.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.event.SignatureHistoryRemoveToZeroEvent
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.adapter.SignatureHistoryAdapter
import com.ixtavan.ei.me.data.vo.SaveSignatureRequest
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.utils.SignatureHistoryHelper
import com.ixtavan.ei.me.viewmodel.ProfileViewModel
import org.greenrobot.eventbus.Subscribe

/**
 * 个性签名: edits the signature (extra "text" is the current one) and lists the last ones used
 * (SignatureHistoryHelper); "完成" saves it and adds it to the history.
 */
@Route(path = "/me/personal/editsignature")
class MeEditSignatureActivity : BaseMvvmActivity<ProfileViewModel>() {

    /**
     * The adapter exists from construction and gets its data once in onCreate.
     */
    private val historyAdapter = SignatureHistoryAdapter()

    override fun getLayout(): Int = R.layout.me_activity_edit_signature

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getProfileViewModelFactory()

    override fun getTitle(context: Context): String = getString(R.string.me_signature_title)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getRightView(context: Context): View = TextView(context).apply {
        text = getString(R.string.me_remark_done)
        setOnClickListener { save() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the field empty.
        findViewById<EditText>(R.id.signatureEditText).setText(intent.getStringExtra("text") ?: "")
        findViewById<RecyclerView>(R.id.signatureHistoryList).apply {
            layoutManager = LinearLayoutManager(this@MeEditSignatureActivity)
            adapter = historyAdapter
        }
        val history = SignatureHistoryHelper.getInstance().all
        historyAdapter.setData(history)
        // The title is hidden when there is no history to head.
        findViewById<View>(R.id.signatureHistoryTitle).visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun save() {
        // The text is trimmed, so a blank field is sent as "".
        val signature = findViewById<EditText>(R.id.signatureEditText).text.toString().trim()
        mViewModel.saveSignature(SaveSignatureRequest(signature))
            .ioToMain()
            .subscribe({
                // The history grows only after a successful save, so a failed save is never
                // recorded.
                SignatureHistoryHelper.getInstance().add(signature)
                finish()
            }, {
                // On failure the screen stays open with the typed text kept.
                it.printStackTrace()
                R.string.common_connect_fail.showToast()
            })
            .addTo(mDisposable)
    }

    @Subscribe
    fun onHistoryEmpty(event: SignatureHistoryRemoveToZeroEvent) {
        // Only the title is hidden here. The event's name says the history list has been emptied.
        findViewById<View>(R.id.signatureHistoryTitle).visibility = View.GONE
    }
}
