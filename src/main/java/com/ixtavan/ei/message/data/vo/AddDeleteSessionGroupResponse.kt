/*
 * HTTP response whose payload Gson reads as an AddDeleteSessionGroup id holder.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class AddDeleteSessionGroupResponse : HttpResponse<AddDeleteSessionGroup>()
