/*
 * Holds one shared NetworkClient for the package. The singleton is built when getInstance first
 * loads Holder and keeps whatever initClient stores. getClient returns that client, so it returns
 * null before initClient runs or after release clears it.
 */
package com.zenberix.livecore.network;

import com.baijiahulian.common.networkv2.NetworkClient;

class BJWSClient {

    public static class Holder {
        public static BJWSClient INSTANCE = new BJWSClient();
    }

    private NetworkClient bjNetworkClient;

    public static BJWSClient getInstance() {
        return Holder.INSTANCE;
    }

    public NetworkClient getClient() {
        return bjNetworkClient;
    }

    public void initClient(NetworkClient bjNetworkClient) {
        this.bjNetworkClient = bjNetworkClient;
    }

    public void release() {
        bjNetworkClient = null;
    }


}
