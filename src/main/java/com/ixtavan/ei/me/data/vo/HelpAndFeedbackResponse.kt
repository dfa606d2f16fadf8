/*
 * Concrete HttpResponse subclass that fixes the payload to HelpAndFeedbackResponseInfo, so parsers
 * can see the generic argument.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class HelpAndFeedbackResponse : HttpResponse<HelpAndFeedbackResponseInfo>()
