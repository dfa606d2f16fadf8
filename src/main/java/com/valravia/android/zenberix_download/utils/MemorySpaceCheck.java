package com.valravia.android.zenberix_download.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemorySpaceCheck {

    /**
     * Free bytes of the external storage the downloads go to.
     */
    public static long getSDAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
