/*
 * Implements OkHttp's Callback with empty bodies, so failures and responses passed to it are
 * ignored.
 */
package com.valravia.android.zenberix_network.callback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class OkResCallback implements Callback {


    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override public void onResponse(Call call, Response response) throws IOException {

    }

}
