package com.baijiahulian.common.networkv2;

import java.io.File;

/**
 * A download to a file: progress as it is written, then the file (onSuccess) or onFailure.
 */
public abstract class DownloadCallback extends ProgressListener2 {

    public abstract void onSuccess(File file);

    /**
     * The answer is written to the file and reported through onSuccess.
     */
    @Override
    public void onResponse(okhttp3.Call call, NetworkResponse response) {
    }
}
