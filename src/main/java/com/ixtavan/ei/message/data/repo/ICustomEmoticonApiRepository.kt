package com.ixtavan.ei.message.data.repo

import com.ixtavan.ei.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.ei.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.ei.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.ei.message.data.vo.CollectionEmoticonInfo
import com.ixtavan.ei.message.data.vo.PagerRequest

import g.c.i_2

import m.s.a_2

/**
 * Contract implemented by CustomEmoticonApiRepository.
 */
interface ICustomEmoticonApiRepository {

    fun getEmoticonsList(pager: PagerRequest): i_2<CollectionEmoticonInfo>

    fun delete(@a_2 addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<Any>

    fun moveToTop(@a_2 addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<Any>

    fun addExisting(@a_2 addProcessedUrlRequest: AddExistingEmoticonRequest): i_2<AddExistingEmoticonResponse.ResponseData>

    fun addProcessedUrl(@a_2 addProcessedUrlRequest: AddProcessedUrlRequest): i_2<AddProcessedUrlResponse.ResponseData>

    fun addUntreatedUrl(@a_2 addProcessedUrlRequest: AddProcessedUrlRequest): i_2<AddProcessedUrlResponse.ResponseData>
}
