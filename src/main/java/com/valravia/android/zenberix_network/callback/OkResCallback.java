package com.valravia.android.zenberix_network.callback;

import j.i0;
import j.j_2;
import j.k_2;

import java.io.IOException;

/**
 * Both callbacks ignore their arguments and do nothing.
 */
public class OkResCallback implements k_2 {


    @Override
    public void onFailure(j_2 call, IOException e) {

    }

    @Override public void onResponse(j_2 call, i0 response) throws IOException {

    }

}
