package com.valravia.android.zenberix_network.config;

import j.d0;

/**
 * Mirrors the getSuccessCode and getClient methods of OkCoreConfig, which does not declare this
 * interface.
 */
public interface IOKConfig {
    public int getSuccessCode();
    public d0 getClient();
}
