package com.zenberix.pbvm;

/**
 * A server of the playback room; release() drops what it holds.
 */
public interface BaseServer {
    void release();
}
