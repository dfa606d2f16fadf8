/*
 * Pairs a row's Int icon with its name, which defaults to empty.
 */
package com.ixtavan.ei.common.webbrowser

class WebBrowserBottomItem(
    var itemIcon: Int,
    var itemName: String=""
)
