package com.zenberix.log;

/**
 * Answer of the log state check: true when the server asks for the logs.
 */
public interface OnCheckLogStateCallback {
    void onResult(boolean upload);
}
