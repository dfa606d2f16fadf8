/*
 * Keeps the history as one string in its own preferences file, with records joined by the
 * separator, and builds the chips from a list of records. A chip tap only sets the search box text
 * and moves the cursor to its end.
 */
package com.ixtavan.ei.contact.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.ei.contact.R

/**
 * The last searches (newest first, at most [MAX_COUNT]), kept on the device, and the chips that
 * show them: a tap on a chip searches for it again.
 */
object SearchHistoryUtil {

    private const val SP_NAME = "contact_search_history"
    private const val KEY = "history"
    /**
     * A control character, so a keyword can hold commas or spaces without being split into two
     * records.
     */
    private const val SEPARATOR = "\u0001"
    const val MAX_COUNT = 10

    @JvmStatic
    fun getHistorySearchRecord(context: Context): List<String> {
        val stored = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY, "") ?: ""
        // An empty stored string means no history; splitting it would yield one empty record.
        return if (stored.isEmpty()) emptyList() else stored.split(SEPARATOR)
    }

    @JvmStatic
    fun saveHistorySearchRecord(context: Context, keyword: String) {
        val list = getHistorySearchRecord(context).toMutableList()
        // Removing before inserting at 0 moves a repeated keyword to the front instead of keeping
        // it twice; for example, saving b into [a, b, c] gives [b, a, c].
        list.remove(keyword)
        list.add(0, keyword)
        // Trims from the end, so when 10 are stored a new keyword pushes out the oldest.
        while (list.size > MAX_COUNT) list.removeAt(list.size - 1)
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY, list.joinToString(SEPARATOR)).apply()
    }

    @JvmStatic
    fun removeHistorySearchRecord(context: Context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(KEY).apply()
    }

    /** Fills [container] with a chip per record; [root] shows only when there is one. */
    @JvmStatic
    fun initHistoryRecordView(context: Context, records: List<String>, root: View, container: ViewGroup, editText: EditText) {
        container.removeAllViews()
        root.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
        // Converts 8 dp to pixels; for example, at density 2.0 this gives 16 px at the sides and 8
        // px at top and bottom.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        for (record in records) {
            val chip = TextView(context)
            chip.text = record
            chip.setPadding(padding, padding / 2, padding, padding / 2)
            chip.setBackgroundResource(R.drawable.contact_search_history_bg)
            chip.setOnClickListener {
                editText.setText(record)
                editText.setSelection(record.length)
            }
            container.addView(chip)
        }
    }
}
