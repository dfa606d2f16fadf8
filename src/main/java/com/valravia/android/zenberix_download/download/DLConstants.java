package com.valravia.android.zenberix_download.download;

public class DLConstants {

    /**
     * Why a task downloads: an offline download the user asked for, or the cache of a video being
     * played. A task that is a download once stays one.
     */
    public enum DLCacheType {
        DOWNLOAD(1), CACHE(2);

        private final int type;

        DLCacheType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
