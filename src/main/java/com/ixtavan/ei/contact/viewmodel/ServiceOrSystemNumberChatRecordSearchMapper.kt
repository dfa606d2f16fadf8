/*
 * RxJava mapper for service or system number chat records that wraps them with the keyword into
 * the same ChatRecordResult that ChatRecordSearchMapper produces.
 */
package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.vo.SessionRecord

import io.reactivex.functions.Function

class ServiceOrSystemNumberChatRecordSearchMapper(val keyWord: String) :
    Function<List<SessionRecord>, SearchViewModel.ChatRecordResult> {
    override fun apply(t: List<SessionRecord>): SearchViewModel.ChatRecordResult {
        return SearchViewModel.ChatRecordResult(keyWord, t)
    }
}
