/*
 * Types the avatar upload response so that its data is a SetAvatarBean.
 */
package com.ixtavan.ei.me.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class SetAvatarResponse : HttpResponse<SetAvatarBean>()
