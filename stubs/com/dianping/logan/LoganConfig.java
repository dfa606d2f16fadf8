// Stand-in for Meituan's Logan (not served): minimal working plain-text day-file logger, written from this app's callers.
package com.dianping.logan;

public final class LoganConfig {
    final String cachePath;
    final String path;
    final long maxFile;
    final long day;
    final long minSDCard;

    private LoganConfig(Builder b) {
        cachePath = b.cachePath;
        path = b.path;
        maxFile = b.maxFile;
        day = b.day;
        minSDCard = b.minSDCard;
    }

    public static final class Builder {
        private String cachePath;
        private String path;
        private long maxFile = 10L * 1024 * 1024;
        private long day = 7;
        private long minSDCard = 50L * 1024 * 1024;

        public Builder setCachePath(String cachePath) { this.cachePath = cachePath; return this; }
        public Builder setPath(String path) { this.path = path; return this; }
        /** Largest day file, in MB. */
        public Builder setMaxFile(long maxFileMb) { this.maxFile = maxFileMb * 1024 * 1024; return this; }
        /** Days of files kept. */
        public Builder setDay(long day) { this.day = day; return this; }
        /** Free space, in MB, below which nothing is written. */
        public Builder setMinSDCard(long minSDCardMb) { this.minSDCard = minSDCardMb * 1024 * 1024; return this; }
        /** Accepted for compatibility; this stand-in writes plain text. */
        public Builder setEncryptKey16(byte[] key) { return this; }
        /** Accepted for compatibility; this stand-in writes plain text. */
        public Builder setEncryptIV16(byte[] iv) { return this; }
        public LoganConfig build() { return new LoganConfig(this); }
    }
}
