/*
 * Request body that carries only the service number whose menu is asked for.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class ServiceNumMenuRequest(
        @SerializedName("serviceNumber")
        val serviceNumber: String
)
