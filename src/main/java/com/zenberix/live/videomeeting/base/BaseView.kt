/*
 * Abstract FrameLayout that inflates the subclass's layout into itself and runs initViews during
 * construction. Later it receives a Session through bindSession, which stores it and calls load;
 * reLoad and release are left for subclasses to define.
 */
package com.zenberix.live.videomeeting.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.zenberix.live.videomeeting.session.Session
import com.zenberix.live.videomeeting.utils.IntervalClickListener

abstract class BaseView : FrameLayout, IntervalClickListener {

    /**
     * Unset until bindSession runs; reading it earlier throws.
     */
    lateinit var session: Session

    constructor(context: Context) : super(context) {
        // Runs inside the superclass constructor, before subclass property initializers, so
        // getLayoutId and initViews must not rely on subclass fields.
        LayoutInflater.from(this.context).inflate(getLayoutId(), this)
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(this.context).inflate(getLayoutId(), this)
        initViews()
    }

    protected abstract fun initViews()

    protected abstract fun getLayoutId(): Int

    abstract protected fun load()

    abstract fun reLoad()

    abstract fun release()

    /**
     * Binds the [session] and loads the view's content.
     */
    fun bindSession(session: Session) {
        // Stored first so that load can read the new session.
        this.session = session
        load()
    }
}
