/*
 * Holds the logger's settings, assembled through the nested Builder: callers chain setters, then
 * build() creates a new config and copies every staged value across. All fields except unionId
 * have private setters, so they are read-only outside the class. unionId stays publicly writable
 * after build.
 */
package com.callaria.gtlog

/**
 * 配置信息
 */
class GTLogConfig private constructor() {

    /**
     * 是否debug版本
     */
    var isDebug: Boolean = true
        private set

    var appId: String? = null
        private set
    var deviceId: String? = null
        private set
    var appVersion: String? = null
        private set
    var pushId: String? = null
        private set
    var isTestEnv: Boolean = true
        private set

    /**
     * 日志本地保存路径
     */
    var path: String? = null
        private set

    /**
     * 缓存日志路径
     */
    var cachePath: String? = null
        private set

    /**
     * 日志保留天数
     */
    var keepDays: Int = DEFAULT_FILE_KEEY_DAY
        private set

    /**
     * 最大日志大小
     */
    var maxSizeMB: Long = MAX_FILE_SIZE_MB
        private set

    /**
     * 用户ID
     */
    var unionId: String? = null

    /**
     * Stages values for a config. Each setter returns the same Builder for chaining, and every
     * build() call gives a separate config instance.
     */
    class Builder{
        private var isDebug: Boolean = true
        private var path: String? = null
        private var cachePath: String? = null
        private var appId: String? = null
        private var deviceId: String? = null
        private var pushId: String? = null
        private var appVersion: String? = null
        private var isTestEnv: Boolean = true
        private var keepDays: Int = DEFAULT_FILE_KEEY_DAY
        private var maxSizeMB: Long = MAX_FILE_SIZE_MB
        private var unionId: String? = null

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        fun cachePath(path: String): Builder {
            this.cachePath = path
            return this
        }

        fun debug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun appId(appId: String): Builder {
            this.appId = appId
            return this
        }

        fun deviceId(deviceId: String): Builder {
            this.deviceId = deviceId
            return this
        }

        fun pushId(pushId: String): Builder {
            this.pushId = pushId
            return this
        }

        fun appVersion(appVersion: String): Builder {
            this.appVersion = appVersion
            return this
        }

        fun testEnv(isTestEnv: Boolean): Builder {
            this.isTestEnv = isTestEnv
            return this
        }

        /**
         * Zero or negative counts fall back to the default: keepDays(0) or keepDays(-3) stores 14,
         * while keepDays(7) stores 7.
         */
        fun keepDays(keepFiles: Int): Builder {
            this.keepDays = if (keepFiles <= 0) DEFAULT_FILE_KEEY_DAY else keepFiles
            return this
        }

        /**
         * Same guard as keepDays: maxSize(0) or maxSize(-5) keeps 100, and any positive value is
         * stored unchanged.
         */
        fun maxSize(maxSizeMB: Long): Builder {
            this.maxSizeMB = if (maxSizeMB <= 0) MAX_FILE_SIZE_MB else maxSizeMB
            return this
        }

        /**
         * Stores the id into unionId, the field SalvageManager checks for emptiness before saving
         * user info.
         */
        fun userId(uid: String): Builder {
            this.unionId = uid
            return this
        }

        /**
         * Strings never set stay null, and isDebug and isTestEnv stay true unless changed.
         */
        fun build(): GTLogConfig{
            val config = GTLogConfig()
            config.isDebug = isDebug
            config.appId = appId
            config.deviceId = deviceId
            config.appVersion = appVersion
            config.pushId = pushId
            config.isTestEnv = isTestEnv
            config.path = path
            config.cachePath = cachePath
            config.keepDays = keepDays
            config.maxSizeMB = maxSizeMB
            config.unionId = unionId
            return config
        }
    }

    /**
     * These constants serve both as the fields' initial values and as the Builder's fallbacks for
     * non-positive input.
     */
    companion object {
        // 如果没有在Application通过GTLog配置，默认保存十四天
        const val DEFAULT_FILE_KEEY_DAY = 14
        // 如果没有在Application通过GTLog配置，默认最大日志文件大小
        const val MAX_FILE_SIZE_MB = 100L
    }
}
