package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName
import com.ixtavan.ei.common.http.HttpResponse

/**
 * A service account's menu: the bar's entries (outMenus), each either an action itself or a list
 * of sub-entries (innerMenus). It is both the answer's envelope and its data.
 */
class ServiceNumMenuInfoResponse(
    @SerializedName("outMenus") val outMenus: List<OutMenusBean>? = null
) : HttpResponse<ServiceNumMenuInfoResponse>() {

    class OutMenusBean(
        @SerializedName("menuName") val menuName: String? = null,
        @SerializedName("displayOrder") val displayOrder: Int = 0,
        @SerializedName("resourceId") val resourceId: Long = 0,
        @SerializedName("resourceType") val resourceType: Int = 0,
        @SerializedName("resourceUrl") val resourceUrl: ResourceUrlBean? = null,
        @SerializedName("innerMenus") val innerMenus: List<InnerMenusBean>? = null
    )

    class InnerMenusBean(
        @SerializedName("menuName") val menuName: String? = null,
        @SerializedName("displayOrder") val displayOrder: Int = 0,
        @SerializedName("resourceId") val resourceId: Long = 0,
        @SerializedName("resourceType") val resourceType: Int = 0,
        @SerializedName("resourceUrl") val resourceUrl: ResourceUrlBean? = null
    )

    /** Where a menu entry of resource type 2 leads (an H5 page). */
    class ResourceUrlBean(
        @SerializedName("urlText") val urlText: String? = null
    )
}
