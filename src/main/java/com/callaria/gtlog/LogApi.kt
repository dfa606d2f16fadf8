/*
 * Talks to the log gateway's salvage endpoints over OkHttp. Each public method builds a JSON body
 * from GTLogConfig or from task fields and hands it to post. post enqueues an asynchronous call to
 * a BackEndEnv URL, so answers arrive on OkHttp's callback thread, not the caller's. A parsed body
 * is passed on only when the HTTP call succeeds and its code field is 200. uploadLogIfNeeded then
 * maps that body's data into a SalvageTask, while saveUserInfo and updateStatus pass no callback,
 * so their outcome is dropped.
 */
package com.callaria.gtlog

import com.callaria.gtlog.model.SalvageTask
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The salvage API of the log gateway: registers the user of this device, asks whether a log upload
 * is wanted for it, and reports how a salvage task ended. Answers are {code: 200 ok, data}.
 */
class LogApi {

    interface INetResponse<T> {
        fun onSuccess(result: T)
        fun onFailed(code: Int, msg: String?)
    }

    /**
     * Both timeouts are 15 seconds; one client serves every call made through this instance.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Missing config fields are sent as empty strings, and platform is always sent as 1.
     */
    fun saveUserInfo(config: GTLogConfig) {
        val body = JSONObject()
            .put("appId", config.appId ?: "")
            .put("unionId", config.unionId ?: "")
            .put("deviceId", config.deviceId ?: "")
            .put("pushId", config.pushId ?: "")
            .put("platform", 1)
        post(BackEndEnv.saveUserUrl, body, null)
    }

    fun uploadLogIfNeeded(config: GTLogConfig, response: INetResponse<SalvageTask>) {
        val body = JSONObject()
            .put("appId", config.appId ?: "")
            .put("unionId", config.unionId ?: "")
            .put("deviceId", config.deviceId ?: "")
        post(BackEndEnv.uploadLogIfNeededUrl, body, object : INetResponse<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A 200 answer without a data object still counts as a failure, reported as -1
                // with "no task".
                val data = result.optJSONObject("data")
                if (data == null) {
                    response.onFailed(-1, "no task")
                    return
                }
                // optLong and optInt give 0, and optString gives "", for absent keys, so missing
                // fields become zero or empty rather than failing.
                val task = SalvageTask()
                task.id = data.optLong("id")
                task.unionId = data.optString("unionId")
                task.appId = data.optString("appId")
                task.deviceId = data.optString("deviceId")
                task.beginTime = data.optLong("beginTime")
                task.endTime = data.optLong("endTime")
                task.addTime = data.optLong("addTime")
                task.status = data.optInt("status")
                response.onSuccess(task)
            }

            override fun onFailed(code: Int, msg: String?) {
                response.onFailed(code, msg)
            }
        })
    }

    fun updateStatus(id: Long, status: Int) {
        post(BackEndEnv.updateStatusUrl, JSONObject().put("id", id).put("status", status), null)
    }

    /**
     * response may be null; each callback below goes through ?., so posts made without a callback
     * simply drop their result.
     */
    private fun post(url: String, json: JSONObject, response: INetResponse<JSONObject>?) {
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors are reported as code -1 with the exception's message.
                response?.onFailed(-1, e.message)
            }

            override fun onResponse(call: Call, res: Response) {
                // use closes the response on every path, including the early return.
                res.use {
                    // A non-2xx HTTP status reports that status code and its reason phrase.
                    if (!it.isSuccessful) {
                        response?.onFailed(it.code(), it.message())
                        return
                    }
                    try {
                        // A missing body becomes "", which JSONObject rejects, so that case lands
                        // in the catch below.
                        val body = JSONObject(it.body()?.string() ?: "")
                        // For example, {"code":500,"msg":"x"} reports 500 and "x"; a body with no
                        // code field reads as 0 and also fails.
                        if (body.optInt("code") == 200) {
                            response?.onSuccess(body)
                        } else {
                            response?.onFailed(body.optInt("code"), body.optString("msg"))
                        }
                    } catch (e: Exception) {
                        // A body that cannot be parsed is reported as -1 with "response error".
                        response?.onFailed(-1, "response error")
                    }
                }
            }
        })
    }
}
