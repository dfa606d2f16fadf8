/*
 * Retrofit endpoints for fetching meeting playback info and posting meeting log entries.
 */
package com.ixtavan.ei.common.data.api

import com.ixtavan.ei.common.data.vo.AddMeetingLogRequest
import com.ixtavan.ei.common.data.vo.GetMeetingPlaybackRequest
import com.ixtavan.ei.common.data.vo.MeetingPlaybackModelResponse
import com.ixtavan.ei.common.http.HttpNoDataResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Both paths start with a slash, so Retrofit resolves them from the host root, ignoring any path
 * in the base URL; addMeetingLog emits a non-null HttpNoDataResponse.
 */
interface VideoApi {

    /**
     * 获取回放信息
     */
    @POST("/mobile/meeting/playback/info.json")
    fun getMeetingPlaybackInfo(@Body request: GetMeetingPlaybackRequest): Observable<MeetingPlaybackModelResponse?>

    /**
     * 添加会议日志
     */
    @POST("/mobile/addMeetingLog.do")
    fun addMeetingLog(@Body request: AddMeetingLogRequest): Observable<HttpNoDataResponse>
}
