/*
 * The screen takes the colleague's key from the "displayNumber" extra. It fills the remark field
 * from AuthManager's remarkHashMap, and on "完成" it sends the trimmed text through
 * ProfileViewModel.savePersons. The local map is changed only after the server accepts the save,
 * so the cache and the backend stay in step. On failure the screen stays open with a toast.
 */
package com.ixtavan.ei.me.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.RemarkPersonBean
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.me.R
import com.ixtavan.ei.me.utils.InjectorUtils
import com.ixtavan.ei.me.viewmodel.ProfileViewModel

/**
 * 设置备注名: the remark field (MeRemarksFragment); "完成" saves it for the colleague and returns it
 * to the homepage (result 101, extra "remarkName").
 */
class FriendModifyRemarksActivity : BaseMvvmActivity<ProfileViewModel>() {

    override fun getLayout(): Int = R.layout.me_activity_modify_remarks

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getProfileViewModelFactory()

    override fun getTitle(context: Context): String = getString(R.string.me_remark_title)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    /**
     * The title bar's right-hand text acts as the save button, and every tap starts a new request.
     */
    override fun getRightView(context: Context): View = TextView(context).apply {
        text = getString(R.string.me_remark_done)
        setOnClickListener { saveRemark() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, so a recreated activity keeps its restored
        // fragment instead of stacking a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.remarksFragmentContainer, MeRemarksFragment())
                .commitNow()
        }
        // A missing extra becomes "". That key normally has no map entry, so the field is left
        // empty.
        val displayNumber = intent.getStringExtra("displayNumber") ?: ""
        AuthManager.getInstance().remarkHashMap[displayNumber]?.remarkName?.let {
            findViewById<EditText>(R.id.contentEditText)?.setText(it)
        }
    }

    private fun saveRemark() {
        // Without the extra there is no one to save for, so the tap does nothing.
        val displayNumber = intent.getStringExtra("displayNumber") ?: return
        // The text is trimmed, so a field of blanks is saved as "".
        val remarkName = findViewById<EditText>(R.id.contentEditText)?.text?.toString()?.trim() ?: ""
        mViewModel.savePersons(displayNumber, remarkName)
            .ioToMain()
            .subscribe({
                val map = AuthManager.getInstance().remarkHashMap
                // A colleague with no cached entry gets a new RemarkPersonBean, so later lookups
                // find the remark without another fetch.
                val bean = map[displayNumber] ?: RemarkPersonBean(displayNumber)
                bean.remarkName = remarkName
                map[displayNumber] = bean
                // The homepage reads result 101 and the "remarkName" extra to refresh the shown
                // name.
                setResult(RESULT_REMARK_SAVED, Intent().putExtra("remarkName", remarkName))
                finish()
            }, {
                it.printStackTrace()
                R.string.common_connect_fail.showToast()
            })
            .addTo(mDisposable)
    }

    companion object {
        const val RESULT_REMARK_SAVED = 101

        @JvmStatic
        fun getIntent(context: Context, bundle: Bundle): Intent =
            Intent(context, FriendModifyRemarksActivity::class.java).putExtras(bundle)
    }
}
