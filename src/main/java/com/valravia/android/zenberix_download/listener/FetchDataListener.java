/*
 * Callback through which a data source reports a failed fetch with an error text.
 */
package com.valravia.android.zenberix_download.listener;

public interface FetchDataListener {
    void fetchDataFailed(String errorInfo);
}
