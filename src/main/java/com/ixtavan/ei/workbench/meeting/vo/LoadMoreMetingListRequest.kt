/*
 * Declares an empty class with no properties or behaviour of its own.
 */
package com.ixtavan.ei.workbench.meeting.vo

class LoadMoreMetingListRequest()
