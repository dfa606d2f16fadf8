package com.baijiahulian.common.networkv2;

/**
 * Called repeatedly, once per counted chunk, by both upload and download wrappers.
 */
public abstract class ProgressListener2 extends BaseCallback {

    /**
     * 上传下载进度的回调
     *
     * @param progress   已完成的字节数
     * @param total      内容总的字节数
     */
    abstract public void onProgress(long progress, long total);
}
