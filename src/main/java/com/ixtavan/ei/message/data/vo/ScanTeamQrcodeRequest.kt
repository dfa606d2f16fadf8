/*
 * Request body that wraps a single data string for team QR code scanning.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class ScanTeamQrcodeRequest(
        @SerializedName("data")
        val data: String
)
