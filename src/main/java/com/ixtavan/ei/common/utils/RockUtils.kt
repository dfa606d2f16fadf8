/*
 * Reads feature switches and parameters from the default RockClient and gives each caller a typed
 * value with a fallback. Most getters fetch the ANDROID_CONFIG toggle and read one key from its
 * params map. When the toggle is not allowed, its params are null or the key is missing, each
 * getter returns its default: false, TAG_OPEN, a Constant size, an empty list or null. Team
 * entries are parsed lazily from JSON into the shared gotuTeams field. Medal metadata is parsed
 * from the MEDAL_CONFIG JSON on every lookup, and a listener variant falls back to an async fetch.
 */
package com.ixtavan.ei.common.utils

import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.vo.GoTuTeam
import com.ixtavan.ei.common.data.vo.Medal
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.ToggleCallback
import com.ixtavan.rock.http.pojo.Toggle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 *
   @desc      : 掌门配置
 */
object RockUtils {

    private const val TAG = "RockUtils"

    /**
     * TAG_CLOSE is the flag that the hard-coded team entries carry, and TAG_OPEN is what
     * getGoTuTeamFetchTag returns when nothing is configured.
     */
    const val TAG_CLOSE = "0"
    const val TAG_OPEN = "1"

    private const val TEAM_SECRET = "team_secret"

    /**
     * ADJUST_RESIZE_CONFIG, ANDROID_CONFIG, MEDAL_CONFIG and JS_BUGLY name whole toggles. Keys
     * used by the getters, such as FILE_SIZE_LIMIT, URL_START_WHITELIST and TEAM_SECRET, are
     * looked up inside ANDROID_CONFIG's params, and MEDAL_META inside MEDAL_CONFIG's.
     */
    private const val ADJUST_RESIZE_CONFIG = "adjust_resize_config"
    private const val ANDROID_CONFIG = "android_config" // Android掌门配置项
    private const val MEDAL_CONFIG = "medal_config" // 勋章掌门配置项
    private const val FILE_SIZE_LIMIT = "file_size_limit" // 文件大小限制
    private const val FILE_SIZE_LIMIT_FULL_MEMBER = "file_size_limit_full_member" // 文件大小限制，满员团队
    private const val GO_TO_TEAM = "gotuTeam" // 去兔外部群配置
    private const val MEDAL_META = "medal_meta" //徽章图标展示
    private const val GO_TO_TEAMS = "gotuTeams" //去兔外部群数组
    private const val GO_TU_TEAM_FETCH_TAG = "gotuTeam_fetch_tag" //去兔外部群开关
    private const val INSTALL_APP_NEW_METHOD = "install_app_new_method" //安装第三方apk采用新的方式
    private const val URL_START_WHITELIST = "url_start_whitelist" //安全域名白名单
    private const val JS_BUGLY = "js_bugly" // jsBugly 开关

    /**
     * Filled only by parseGoTuTeam, which replaces the whole list on a successful parse. While it
     * stays empty, getGoTuTeamById re-runs the parse on every call.
     */
    private var gotuTeams: List<GoTuTeam> = ArrayList()

    @JvmStatic
    fun getAdjustResizeSwitch(): Boolean {
        // Only the toggle's isAllow is used here; its params are not read.
        return RockClient.getDefault().getToggle(ADJUST_RESIZE_CONFIG).isAllow
    }

    /**
     * Each call asks the default client for the toggle again instead of holding it, so every
     * getter sees the client's current value.
     */
    private fun getAndroidConfigToggle() = RockClient.getDefault().getToggle(ANDROID_CONFIG)
    private fun getMedalConfigToggle() = RockClient.getDefault().getToggle(MEDAL_CONFIG)

    @JvmStatic
    fun getGoTuTeamById(teamId: String?): GoTuTeam? {
        // Lookup order: in environments 0 and 1 the listed ids are answered with TAG_CLOSE before
        // config is consulted. Otherwise the parsed config list is searched, and only after that
        // do environments 2 and 3 fall back to their own listed ids. So in env 2 a config entry
        // for a listed id wins, while in env 1 it never does.
        when(AppConfig.currentEnv){
            1->{
                when(teamId) {
                    "12131", "20691" -> return GoTuTeam(teamId, TAG_CLOSE)
                }
            }
            0->{
                if (teamId == "12201" || teamId == "20673"){
                    return GoTuTeam(teamId, TAG_CLOSE)
                }
            }
        }

        val rockGotoTeamIdDataToggle = getAndroidConfigToggle()
        if (rockGotoTeamIdDataToggle.isAllow && rockGotoTeamIdDataToggle.params != null) {
            // Parsed on first need only, so a non-empty list is not refreshed here; newer config
            // reaches this method only through a separate parseGoTuTeam call.
            if (gotuTeams.isEmpty()) {
                parseGoTuTeam()
            }
            // Linear scan, so if the JSON holds duplicate teamIds the first matching entry wins.
            for (team in gotuTeams) {
                if (team.teamId == teamId) {
                    return team
                }
            }
        }

        // 配置中未找到时，按环境兜底
        when(AppConfig.currentEnv){
            2->{
                when(teamId) {
                    "12203", "20805" -> return GoTuTeam(teamId, TAG_CLOSE)
                }
            }
            3->{
                when(teamId) {
                    "58375", "92469" -> return GoTuTeam(teamId, TAG_CLOSE)
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getGoTuTeamFetchTag(): String {
        val tagToggle = getAndroidConfigToggle()
        if (tagToggle.isAllow && tagToggle.params != null) {
            // The value is returned as configured, without checking it against TAG_OPEN or
            // TAG_CLOSE.
            val tag = tagToggle.params[GO_TU_TEAM_FETCH_TAG]
            if (tag != null) {
                Blog.i("MessageLoader-ex", "getGoTuTeamFetchTag=$tag")
                return tag
            }
        }
        Blog.i("MessageLoader-ex", "getGoTuTeamFetchTag TAG_OPEN")
        return TAG_OPEN
    }

    @JvmStatic
    fun getJsBugly(): Boolean {
        return RockClient.getDefault().getToggle(JS_BUGLY).isAllow
    }


    /**
     * 获取普通团队的文件大小限制，默认500MB
     */
    @JvmStatic
    fun getLimitFileSize(): Long {
        val rockFileSizeLimitToggle = getAndroidConfigToggle()
        if (rockFileSizeLimitToggle.isAllow && rockFileSizeLimitToggle.params != null) {
            // A missing key returns the default at once. A present but non-numeric value goes to
            // the catch below and also ends at the default.
            val limitSize = rockFileSizeLimitToggle.params[FILE_SIZE_LIMIT] ?: return Constant.LIMIT_FILE_SIZE
            try {
                // The value is in megabytes, so "100" becomes 100 * 1024 * 1024 = 104857600 bytes.
                val result = limitSize.toLong() * 1024 * 1024 // 单位MB
                Blog.i(TAG, "getLimitFileSize:$result")
                return result
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                Blog.e(TAG, "getLimitFileSize NumberFormatException")
            }
        }
        return Constant.LIMIT_FILE_SIZE
    }

    /**
     * 获取满员团队的文件大小限制，默认30MB
     */
    @JvmStatic
    fun getLimitFileSizeFullMember(): Long {
        // Same flow as getLimitFileSize, but with the full-member key and default.
        val rockFileSizeLimitToggle = getAndroidConfigToggle()
        if (rockFileSizeLimitToggle.isAllow && rockFileSizeLimitToggle.params != null) {
            val limitSize = rockFileSizeLimitToggle.params[FILE_SIZE_LIMIT_FULL_MEMBER]
                ?: return Constant.LIMIT_FILE_SIZE_FULL_MEMBER
            try {
                val result = limitSize.toLong() * 1024 * 1024 // 单位MB
                Blog.i(TAG, "getLimitFileSizeFullMember:$result")
                return result
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                Blog.e(TAG, "getLimitFileSizeFullMember NumberFormatException")
            }
        }
        return Constant.LIMIT_FILE_SIZE_FULL_MEMBER
    }

    /**
     * 根据类型获取勋章的信息
     */
    fun getMedal(medalType: String): Medal? {
        val rockMedalConfigToggle = getMedalConfigToggle()
        if (rockMedalConfigToggle.isAllow && rockMedalConfigToggle.params != null) {
            val medalMetaString = rockMedalConfigToggle.params[MEDAL_META]
            if (medalMetaString != null) {
                val gson = Gson()
                // The whole MEDAL_META object is parsed on each call, mapping medal type strings
                // to Medal. No catch surrounds the parse, so malformed JSON throws from Gson to
                // the caller.
                val medalMap = gson.fromJson<Map<String, Medal>>(medalMetaString, object : TypeToken<HashMap<String, Medal>>() {}.type)
                if (medalMap.containsKey(medalType)) {
                    return medalMap[medalType]
                }
            }
        }
        return null
    }

    fun parseGoTuTeam() {
        val rockGoTuTeamsToggle = getAndroidConfigToggle()
        if (rockGoTuTeamsToggle.isAllow && rockGoTuTeamsToggle.params != null) {
            // A parse exception is logged and leaves the previous gotuTeams unchanged; a missing
            // key or disallowed toggle also leaves it untouched.
            val gotuTeamsValue = rockGoTuTeamsToggle.params[GO_TO_TEAMS]
            if (gotuTeamsValue != null) {
                try {
                    val gson = Gson()
                    val goTuTeamsType = object : TypeToken<List<GoTuTeam>>() {}.type
                    gotuTeams = gson.fromJson(gotuTeamsValue, goTuTeamsType)
                } catch (e: Exception) {
                    Blog.e(TAG, "parse gotuTeams json Exception")
                }

            }
        }
    }

    /**
     * Callback for the two-argument getMedal; it receives null when the async fetch fails.
     */
    interface GetMedalListener {
        fun medalFromRock(medal: Medal?)
    }

    /**
     * 先同步获取勋章信息，取不到时异步拉取配置
     */
    @JvmStatic
    fun getMedal(medalType: String, listener: GetMedalListener) {
        // The sync path answers from the client's current toggle. Only a null result (toggle off,
        // key missing or type absent) starts the async fetch.
        val medal = getMedal(medalType)// 本地先取
        if (medal != null) {
            listener.medalFromRock(medal)
        } else {
            RockClient.getDefault().getToggleAsync(MEDAL_CONFIG, object : ToggleCallback {
                override fun onSuccess(toggle: Toggle) {
                    // Here the listener is called only when the fetched toggle is allowed and
                    // carries MEDAL_META. It gets null when the type is not in the map.
                    if (toggle.isAllow && toggle.params != null) {
                        val medalMetaString = toggle.params[MEDAL_META]
                        if (medalMetaString != null) {
                            val gson = Gson()
                            val medalMap = gson.fromJson<Map<String, Medal>>(medalMetaString, object : TypeToken<HashMap<String, Medal>>() {}.type)
                            listener.medalFromRock(medalMap[medalType])
                        }
                    }
                }

                override fun onFailure(e: Exception) {
                    listener.medalFromRock(null)
                }
            })
        }
    }

    @JvmStatic
    fun getUrlStartWhitelist(): List<String> {
        val toggle = getAndroidConfigToggle()
        var result: List<String> = emptyList()
        if (toggle.isAllow && toggle.params != null) {
            val tag = toggle.params[URL_START_WHITELIST]
            if (tag != null) {
                // Splits on commas without trimming: "a.com,b.com" gives [a.com, b.com], while
                // "a.com, b.com" keeps the leading space on the second entry.
                result = tag.split(",")
            }
        }
        Blog.i("getUrlStartWhitelist", "result=$result")
        return result
    }

    @JvmStatic
    fun isAllowTeamSecret(): Boolean {
        val toggle = getAndroidConfigToggle()
        if (toggle.isAllow && toggle.params != null) {
            val tag = toggle.params[TEAM_SECRET]
            // Only the exact string "1" enables this, so "true" or "01" read as false.
            if (tag != null && tag == "1") {
                return true
            }
        }
        return false
    }

    /**
     * 是否使用新的安装第三方apk方式
     */
    @JvmStatic
    fun isInstallAppNewMethod(): Boolean {
        val toggle = getAndroidConfigToggle()
        if (toggle.isAllow && toggle.params != null) {
            val tag = toggle.params[INSTALL_APP_NEW_METHOD]
            // Same rule as isAllowTeamSecret: only the exact string "1" counts.
            if (tag != null && tag == "1") {
                return true
            }
        }
        return false
    }

    /**
     * 解析通过Rock掌门配置的勋章图标
     */
    @JvmStatic
    @JvmOverloads
    fun parseMedalIconType(medalList: List<Int>, limitEnabled: Boolean = true, maxCount: Int = 3): List<Medal> {
        // Keeps the order of medalList and skips ids with no config entry. Each id triggers a
        // separate getMedal call, which parses the JSON again.
        val medals = ArrayList<Medal>(3)
        for (i in medalList.indices) {
            val medal = getMedal(medalList[i].toString())
            if (medal != null) {
                medals.add(medal)
            }

        }
        // For example, five resolvable ids with the defaults yield the first three; with
        // limitEnabled false, all five are returned.
        if (limitEnabled && medals.size > maxCount) {
            return medals.take(maxCount)
        } else {
            return medals
        }
    }

}
