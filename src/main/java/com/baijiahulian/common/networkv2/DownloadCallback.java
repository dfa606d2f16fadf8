package com.baijiahulian.common.networkv2;

import java.io.File;

/**
 * A download to a file: progress as it is written, then the file or the failure.
 */
public abstract class DownloadCallback extends ProgressListener2 {

    public abstract void onFailure(NetworkException exception);

    public abstract void onSuccess(File file);
}
