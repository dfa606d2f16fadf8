/*
 * HTTP response whose payload Gson reads as a CollectionEmoticonInfo.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class CollectionEmoticonResponse : HttpResponse<CollectionEmoticonInfo>()
