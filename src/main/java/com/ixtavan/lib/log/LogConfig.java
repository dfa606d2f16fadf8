/*
 * Holds logging configuration produced by its Builder: a b_2 object, the directory where log files
 * are kept, and a test-environment flag. Builder forwards the cache path, file path and size
 * values to a b_2.a_2 builder. In build() it sets key and iv bytes, then creates the final object.
 */
package com.ixtavan.lib.log;

import com.dianping.logan.b_2;

public class LogConfig {

    private b_2 loganConfig;
    private String logPath;
    private boolean isTestEnv;

    public boolean isTestEnv() {
        return isTestEnv;
    }

    /**
     * Package-private: RemoteLog reads it to locate log files for existence checks and deletion.
     */
    String getLogPath() {
        return logPath;
    }

    b_2 getLoganConfig() {
        return loganConfig;
    }



    private LogConfig(b_2 loganConfig, String logPath, boolean isTestEnv) {
        this.loganConfig = loganConfig;
        this.logPath = logPath;
        this.isTestEnv = isTestEnv;
    }

    public static final class Builder {

        private b_2.a_2 builder;
        private String logPath;
        private boolean isTestEnv;

        public Builder() {
            builder = new b_2.a_2();
        }

        public Builder cachePath(String dir) {
            builder.a(dir);
            return this;
        }

        public Builder filePath(String dir) {
            builder.b(dir);
            logPath = dir;
            return this;
        }

        /**
         * Passes mbSize through unchanged, fixes a second value at 7 and a third at 7 times
         * mbSize; e.g. 10 gives 7 and 70.
         */
        public Builder fileMaxSize(long mbSize) {
            builder.a(mbSize);
            builder.b(7L);
            builder.c(7 * mbSize);
            return this;
        }

        public Builder testEnv(boolean isTestEnv) {
            this.isTestEnv = isTestEnv;
            return this;
        }

        /**
         * Always uses the PROD key and iv, whatever testEnv holds. If filePath was never called,
         * getLogPath returns null.
         */
        public LogConfig build() {
            AesKey aesKey = AesKey.PROD;
            builder.a(aesKey.key.getBytes());
            builder.b(aesKey.iv.getBytes());

            return new LogConfig(builder.a(), logPath, isTestEnv);
        }
    }
}
