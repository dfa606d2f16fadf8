package com.ixtavan.ei.contact.viewmodel

import com.ixtavan.ei.contact.data.vo.SessionRecord

import g.c.x.h_2

class ServiceOrSystemNumberChatRecordSearchMapper(val keyWord: String) :
    h_2<List<SessionRecord>, SearchViewModel.ChatRecordResult> {
    /**
     * Gives the same ChatRecordResult as ChatRecordSearchMapper: the keyword plus the records,
     * unchanged.
     */
    override fun apply(t: List<SessionRecord>): SearchViewModel.ChatRecordResult {
        return SearchViewModel.ChatRecordResult(keyWord, t)
    }
}
