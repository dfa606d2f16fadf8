package com.ixtavan.ei.library.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import io.reactivex.subjects.BehaviorSubject

/** A search box that publishes its text after every change. */
class AutoCompleteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val textEvents: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * The text after each change; a new subscriber first gets the text set before it subscribed.
     * Callers may also push the current text to search again.
     */
    val afterTextChangeEvents: BehaviorSubject<String>
        get() = textEvents

    private var watching = false

    /** Starts publishing changes; single line, with a search action on the keyboard. */
    fun init() {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        if (watching) return
        watching = true
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                textEvents.onNext(s?.toString() ?: "")
            }
        })
    }
}
