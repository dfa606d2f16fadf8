/*
 * RxJava mapper that pairs a list of session records with the search keyword, producing a
 * SearchViewModel.ChatRecordResult.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.vo.SessionRecord

import io.reactivex.functions.Function

class ChatRecordSearchMapper(val keyWord: String) : Function<List<SessionRecord>, SearchViewModel.ChatRecordResult> {
    override fun apply(t: List<SessionRecord>): SearchViewModel.ChatRecordResult {
        return SearchViewModel.ChatRecordResult(keyWord, t)
    }
}
