package com.ixtavan.ei.common.search

interface SearchResultListener<T> {
    /**
     * The keyword may be null, so check it before use.
     */
    fun haveResult(searchData: List<T>, keyWord: CharSequence?)
    fun noResult(keyWord: CharSequence)
    fun searchKeyIsNull()
}
