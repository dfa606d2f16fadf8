/*
 * Holds the identity of the app, build, device, user and push registration, assembled through
 * Builder. Its fields are package-private so LogUploader can read them directly. It uses them when
 * saving the user, building upload headers and matching push tasks by device id.
 */
package com.ixtavan.lib.log;

public class LogInfo {
    // bee 商户id
    String appId;
    // 客户版本名称
    String appVersion;
    // 客户版本号
    String buildVersion;
    // 设备id
    String  deviceId;
    // bee 用户id
    String unionId;
    //推送Id
    String pushId;

    /**
     * Copies each builder field; any setter that was not called leaves its field null.
     */
    private LogInfo(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        buildVersion = builder.buildVersion;
        deviceId = builder.deviceId;
        unionId = builder.unionId;
        pushId = builder.pushId;
    }

    public static final class Builder {
        private String appId;
        private String appVersion;
        private String buildVersion;
        private String deviceId;
        private String unionId;
        private String pushId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appVersion(String version) {
            this.appVersion = version;
            return this;
        }

        /**
         * Takes an int and stores its decimal string, e.g. 42 becomes "42", so every header value
         * stays a String.
         */
        public Builder buildVersion(int buildVersion) {
            this.buildVersion = String.valueOf(buildVersion);
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Stored in unionId; the setter name differs from the field name.
         */
        public Builder userId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        /**
         * Stored in pushId.
         */
        public Builder pushAppId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public LogInfo build() {
            return new LogInfo(this);
        }
    }
}
