/*
 * Builds its screen in code rather than from a layout: a centred vertical LinearLayout holding a
 * hint and two buttons. Both buttons send the scanned id to ScanLoginApi.confirm, with a confirm
 * flag of true or false, and ioToMain moves each request off the main thread and back. Every tap
 * starts a new request.
 */
package com.ixtavan.ei.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.BackendService
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.message.data.api.ScanLoginApi

/**
 * Confirms a PC login from a scanned code (extra "qrcodeId"): confirm tells the server, cancel
 * refuses it; both close the page.
 */
class ScanCodeLoginActivity : AppCompatActivity() {

    /**
     * The Disposables returned by subscribe are not kept, which this lint check would otherwise
     * flag.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty id, and that empty id is still sent.
        val qrcodeId = intent.getStringExtra("qrcodeId") ?: ""
        val api = BackendService.instance.createService(ScanLoginApi::class.java)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        root.addView(TextView(this).apply { setText(R.string.message_scan_login_tips) })
        root.addView(Button(this).apply {
            setText(R.string.message_scan_login_confirm)
            setOnClickListener {
                // Only a successful confirm closes the page. On an error, the message (if there is
                // one) is toasted and the page stays open, so the user can tap again.
                api.confirm(mapOf("qrcodeId" to qrcodeId, "confirm" to true)).ioToMain().subscribe({
                    finish()
                }, {
                    it.message?.showToast()
                })
            }
        })
        root.addView(Button(this).apply {
            setText(R.string.message_cancel)
            setOnClickListener {
                // Refusing closes the page whether or not the server accepted the request.
                api.confirm(mapOf("qrcodeId" to qrcodeId, "confirm" to false)).ioToMain().subscribe({ finish() }, { finish() })
            }
        })
        setContentView(root)
    }
}
