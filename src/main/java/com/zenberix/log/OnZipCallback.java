/*
 * Reports the outcome of zipping: either an error text or the path of the resulting file.
 */
package com.zenberix.log;

public interface OnZipCallback {
    void onZipFailed(String error);

    void onZipSuccess(String filePath);
}
