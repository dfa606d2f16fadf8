package com.baijiahulian.live.ui.interactive

import android.os.Bundle
import android.os.PersistableBundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

/**
 * Keeps the screen on and discards the support library's saved fragment state, so fragments are
 * never restored from a bundle.
 */
abstract class InteractiveBaseActivity : AppCompatActivity() {

    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The key is removed before super.onCreate, which is where saved fragment state would be
        // restored.
        savedInstanceState?.apply {
            remove(fragmentsStateKey)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // The key is removed after super has written it.
        outState.remove(fragmentsStateKey)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.remove(fragmentsStateKey)
    }

    private val fragmentsStateKey: String
        get() = "android:support:fragments"
}
