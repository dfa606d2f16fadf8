package com.ixtavan.ei.common.search

interface SearchResultListener<T> {
    /**
     * Both the list and the keyword may be null, so check them before use.
     */
    fun haveResult(t: List<T>?, keyWord: CharSequence?)
    fun noResult(keyWord: CharSequence?)
    fun searchKeyIsNull()
}
